/*
 * A base class that is not an entity; subclasses use postId and moduleId as their table key.
 */
package entity;

import androidx.annotation.NonNull;

/** A post of a Mic, Mub or Muv category page, keyed by its source id and the module that asked for it. */
public class ModulePost extends PostColumns {
    @NonNull
    public String postId = "";
    public int moduleId;
    public String categories;
    public String tags;
}
