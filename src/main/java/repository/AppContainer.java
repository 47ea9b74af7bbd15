package repository;

import com.normebex.app.db.AppDatabase;

import java.util.List;

import entity.MenuEntity;

/** The app's data container, made once by MyApplication.getRepository(). */
public class AppContainer {
    public static volatile AppContainer instance;
    public final Object database;

    public AppContainer(AppDatabase database) {
        this.database = database;
    }

    /** The feed categories of the home menu. */
    public List<MenuEntity> getMenuList() {
        return ((AppDatabase) database).menuDao().getAll();
    }
}
