/*
 * Maps one row of the Collections table through ActiveAndroid, holding the collection's server id,
 * title, sokhanran fields, image, description, origin URL, last play time and bookmark flag.
 * Objects are filled by the full constructor or by the setters, written back with the inherited
 * save, and read in bulk by getAll. One extra sokhanran title is kept in memory only.
 */
package ir.quaneria.menbar.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

@Table(name = "Collections")
public class Collection extends Model {

    /**
     * CollectionId is unique and a conflict replaces the row, so saving a collection whose id is
     * already stored overwrites that row instead of adding a second one.
     */
    @Column(name = "CollectionId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @Expose
    private int id;
    @Column(name = "Title")
    @Expose
    private String title;
    @Column(name = "Sokhanran")
    @Expose
    private String sokhanran;
    @Column(name = "SokhanranId")
    @Expose
    private int sokhanran_id;
    @Column(name = "Image")
    @Expose
    private String image;
    @Column(name = "Description")
    @Expose
    private String description;
    @Column(name = "OriginUrl")
    @Expose
    private String origin_url;
    @Column(name = "LastPlay")
    @Expose
    private Date last_play;
    @Column(name = "Bookmarked")
    @Expose
    private boolean bookmarked;

    /**
     * ActiveAndroid needs this no-argument constructor to build objects for rows read from the
     * table.
     */
    public Collection() {
    }

    public Collection(int id, String title, String sokhanran, int sokhanran_id, String image, String description, String origin_url, Date last_play, boolean bookmarked) {
        this.id = id;
        this.title = title;
        this.sokhanran = sokhanran;
        this.sokhanran_id = sokhanran_id;
        this.image = image;
        this.description = description;
        this.origin_url = origin_url;
        this.last_play = last_play;
        this.bookmarked = bookmarked;
    }

    /**
     * Returns the CollectionId column value, which is separate from the row id that the inherited
     * Model getId returns.
     */
    public int getUniqueId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSokhanran() {
        return sokhanran;
    }

    public void setSokhanran(String sokhanran) {
        this.sokhanran = sokhanran;
    }

    public int getSokhanran_id() {
        return sokhanran_id;
    }

    public void setSokhanran_id(int sokhanran_id) {
        this.sokhanran_id = sokhanran_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrigin_url() {
        return origin_url;
    }

    public void setOrigin_url(String origin_url) {
        this.origin_url = origin_url;
    }

    public Date getLast_play() {
        return last_play;
    }

    public void setLast_play(Date last_play) {
        this.last_play = last_play;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    /**
     * Loads every stored collection, sorted by CollectionId from lowest to highest.
     */
    public static List<Collection> getAll() {
        return new Select()
                .from(Collection.class)
                .orderBy("CollectionId ASC")
                .execute();
    }

    public void setSokhanran_title(String title) {
        sokhanran_title = title;
    }

    public String getSokhanran_title() {
        return sokhanran_title;
    }

    /**
     * Has no Column annotation, so ActiveAndroid neither stores nor loads it, and a value set here
     * is lost once the object is read back from the table.
     */
    private String sokhanran_title;
}
