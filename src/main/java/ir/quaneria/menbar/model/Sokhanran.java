/*
 * Maps speakers to rows of the Sokhanrans table through ActiveAndroid, while Gson fills the
 * @Expose fields from the API's JSON. The server's id is kept in its own unique column, so saving
 * a speaker whose SokhanranId is already stored replaces that row instead of adding a second one;
 * getAll reads every stored speaker back ordered by that id.
 */
package ir.quaneria.menbar.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Each instance maps to one row of the "Sokhanrans" table through ActiveAndroid.
 */
@Table(name = "Sokhanrans")
public class Sokhanran extends Model {

    @Column(name = "SokhanranId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @Expose
    private int id;
    @Column(name = "Title")
    @Expose
    private String title;
    @Column(name = "Image")
    @Expose
    private String image;
    @Column(name = "Profile")
    @Expose
    private String profile;

    /**
     * ActiveAndroid needs this no-argument constructor to build the rows it loads.
     */
    public Sokhanran() {
    }

    /**
     * Returns the SokhanranId column, not the local row id that Model.getId() gives.
     */
    public int getUniqueId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    /**
     * Sorted by SokhanranId ascending.
     */
    public static List<Sokhanran> getAll() {
        // The ORDER BY text goes to SQL as written, so it must name the column, SokhanranId, not
        // the Java field id.
        return new Select()
                .from(Sokhanran.class)
                .orderBy("SokhanranId ASC")
                .execute();
    }
}
