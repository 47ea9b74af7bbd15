/*
 * Holds the fields of the update offer as public values with no logic; each field name matches its
 * key in the JSON, which is why message_required keeps its underscore.
 */
package com.normebex.app.model;

/**
 * The update offer of the remote value "app_new_update_dialog_json", e.g.
 * {"versionCode":2,"isCancelable":true,"title":"…","message":"…","message_required":"…",
 * "isInstall":false,"isUpdate":true,"packageName":"com.example.other","url":"https://…"}.
 * A versionCode above the installed one shows the update dialog; isCancelable false makes the
 * update required.
 */
public class AppUpdate {
    /** The offered version; the dialog shows only when it is above the installed one. */
    public int versionCode;
    /** An optional update: the dialog can be dismissed and shows once. */
    public boolean isCancelable;
    /** The offer installs another package (packageName); the button opens it when installed. */
    public boolean isInstall;
    /** The offer updates this app. */
    public boolean isUpdate;
    /**
     * Read from the "title" key; nothing here checks it for null or empty.
     */
    public String title;
    /** The message of an optional update. */
    public String message;
    /** The message of a required update. */
    public String message_required;
    /** The package the offer installs or opens. */
    public String packageName;
    /** Where the update is got; the app's store page when empty. */
    public String url;
}
