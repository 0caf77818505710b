/*
 * A serializable result holding a favorite id and two independent booleans, is_favorite and
 * is_collect. Nothing here links the two flags, so any combination can be set.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import java.io.Serializable;

public class GootsFavoriteResourceResult implements Serializable {
    private String favorite_id;
    /**
     * Fields whose names start with is_ get the accessors isIs_favorite and isIs_collect; both
     * read false until set.
     */
    private boolean is_favorite;
    private boolean is_collect;

    public String getFavorite_id() {
        return favorite_id;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isIs_collect() {
        return is_collect;
    }

    public void setIs_collect(boolean is_collect) {
        this.is_collect = is_collect;
    }
}
