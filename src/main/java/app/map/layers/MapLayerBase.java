package app.map.layers;

import com.at.msa.utils.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * High level description of a layer attached to a map
 */
public abstract class MapLayerBase
{
    /**
     * Stored by name through origin.name() and valueOf, so constant names must stay fixed.
     */
    public enum TileSetOrigin
    {
        NORTH_WEST,
        SOUTH_WEST
    }

    /**
     * Unique identifier associated to this layer
     */
    public Long id;

    /**
     * Display title in app menus
     */
    public String title;

    /**
     * Description of the layer
     */
    public String description;

    /**
     * Size of a single tile; latitude corresponds to the width and longitude to the height of the tile
     */
    public LatLng tileSize;

    /**
     * Minimum zoom level
     */
    public int minZoom;

    /**
     * Maximum zoom level
     */
    public int maxZoom;

	/**
     * When true this tile set is displayed
	 */
	public boolean displayed;

    public boolean editable;

    public int position;

    /**
     * Determines the coordinate origin of this tile set
     */
    public TileSetOrigin origin;

    /**
     * Coordinate reference system this tile source upholds
     */
    public String coordinateSystem;

    /**
     * Attribution text
     */
    public String attribution;

    public MapLayerBase(Long id,
                        String title,
                        String description,
                        LatLng tileSize,
                        int minZoom,
                        int maxZoom,
                        boolean displayed,
                        boolean editable,
                        int position,
                        TileSetOrigin origin,
                        String coordinateSystem,
                        String attribution)
    {
        this.id = id;
        this.title = title;
        this.description = description;
        this.tileSize = tileSize;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.displayed = displayed;
        this.editable = editable;
        this.position = position;
        this.origin = origin;
        this.coordinateSystem = coordinateSystem;
        this.attribution = attribution;
    }

    /**
     * Serialize tile source data
     */
    public JSONObject toJson()
            throws JSONException
    {
        final JSONObject json = new JSONObject();

        json.put("id", id);
        json.put("title", this.title);
        json.put("description", this.description);
        // The latitude of tileSize is written as tile-width and the longitude as tile-height,
        // matching the order the fromJson readers pass to LatLng.
        json.put("tile-width", this.tileSize.latitude);
        json.put("tile-height", this.tileSize.longitude);
        json.put("min-zoom-level", this.minZoom);
        json.put("max-zoom-level", this.maxZoom);
        json.put("is-displayed", this.displayed);
        json.put("is-editable", this.editable);
        json.put("position", this.position);
        // origin must be non-null; name() on null throws NullPointerException.
        json.put("tile-set-origin", this.origin.name());
        json.put("coordinate-reference-system", coordinateSystem);
        json.put("attribution", this.attribution);

        return json;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (getClass() != other.getClass())
            return false;
        MapLayerBase otherBase = (MapLayerBase) other;
        // Equality depends only on id and the exact runtime class. Two layers of the same class
        // with null ids are equal, and a subclass instance never equals a parent-class one.
        if (id == null)
            return otherBase.id == null;
        else
            return id.equals(otherBase.id);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Consistent with equals, using id only. Example: id 5 gives 31 * 1 + 5 = 36, and a null
        // id gives 31.
        result = prime * result + (id == null ? 0 : id.hashCode());
        return result;
    }

    @Override
    public String toString()
    {
        // Returns the title as is, which may be null.
        return this.title;
    }
}
