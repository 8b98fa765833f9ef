/*
 * Represents a bookmark stored with Realm: title, URL, tag, two Language references, a creation
 * time and a done flag. Both constructors give each instance a new random UUID string as its id
 * and the current time as createdAt, and set done to false. The five-argument constructor then
 * fills the remaining fields through the realmSet$ accessors. Public getters read through the
 * matching realmGet$ accessors. tag and createdAt can only be read through those accessors.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.model_BookmarkRealmProxyInterface;

import java.util.Date;
import java.util.UUID;

public class Bookmark extends RealmObject implements model_BookmarkRealmProxyInterface {

    /**
     * Random UUID string assigned by both constructors; realmSet$id can overwrite it afterwards.
     */
    private String id;
    private String title;
    private String url;
    private String tag;
    /**
     * folder and backupFolder both hold Language objects, set independently, so they may refer to
     * the same or different languages.
     */
    private Language folder;
    private Language backupFolder;
    private Date createdAt;
    private boolean done;

    /**
     * Leaves title, url, tag, folder and backupFolder null until the realmSet$ accessors are
     * called.
     */
    public Bookmark() {
        this.id = UUID.randomUUID().toString();
        this.createdAt = new Date();
        this.done = false;
    }

    public Bookmark(String title, String url, Language folder, Language backupFolder, String tag) {
        this.id = UUID.randomUUID().toString();
        this.createdAt = new Date();
        this.done = false;
        this.realmSet$title(title);
        this.realmSet$url(url);
        this.realmSet$folder(folder);
        this.realmSet$backupFolder(backupFolder);
        this.realmSet$tag(tag);
    }

    public Language getFolder() {
        return this.realmGet$folder();
    }

    public String getId() {
        return this.realmGet$id();
    }

    public String getTitle() {
        return this.realmGet$title();
    }

    public Language getBackupFolder() {
        return this.realmGet$backupFolder();
    }

    public String getUrl() {
        return this.realmGet$url();
    }

    /**
     * Unlike the other getters, isDone and setDone use the field directly rather than a
     * realmGet$/realmSet$ accessor.
     */
    public boolean isDone() {
        return this.done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public Date realmGet$createdAt() {
        return this.createdAt;
    }

    @Override
    public void realmSet$createdAt(Date date) {
        this.createdAt = date;
    }

    @Override
    public String realmGet$title() {
        return this.title;
    }

    @Override
    public void realmSet$backupFolder(Language backupFolder) {
        this.backupFolder = backupFolder;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$tag(String tag) {
        this.tag = tag;
    }

    @Override
    public String realmGet$tag() {
        return this.tag;
    }

    @Override
    public Language realmGet$folder() {
        return this.folder;
    }

    @Override
    public String realmGet$url() {
        return this.url;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    @Override
    public Language realmGet$backupFolder() {
        return this.backupFolder;
    }

    @Override
    public void realmSet$folder(Language folder) {
        this.folder = folder;
    }
}
