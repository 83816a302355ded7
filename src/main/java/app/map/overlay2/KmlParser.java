/*
 * Turns a parsed map document into overlay objects collected in a KmlWriter. parse2 reads a source
 * into a Document2, then populateResult passes each top-level component to addFeatures.
 * addFeatures recurses through sections, hands slot geometry to addGeometry and builds ground
 * overlays from Input components. addGeometry maps each geometry kind to a multi-polyline, marker,
 * polyline or polygon, resolving styles through findStyle and findStyleFromMap and coordinate
 * lists through addCoordinates. Timestamps go through the shared isoTimestampFormat, which accepts
 * whole or fractional seconds, and unparseable coordinates are logged and skipped instead of
 * ending the parse.
 */
package app.map.overlay2;

import android.content.Context;
import android.graphics.Color;

import app.doc.Document2;
import app.doc.KmlParser.InvalidKmlException;
import app.doc.element.Checkbox;
import app.doc.element.Choice;
import app.doc.element.Component;
import app.doc.element.Form;
import app.doc.element.Gauge;
import app.doc.element.Group;
import app.doc.element.Inline;
import app.doc.element.Input;
import app.doc.element.Link;
import app.doc.element.NamedElement;
import app.doc.element.Parser;
import app.doc.element.Point2;
import app.doc.element.Popup;
import app.doc.element.Reference;
import app.doc.element.Rect2;
import app.doc.element.Scale;
import app.doc.element.Section;
import app.doc.element.Select;
import app.doc.element.Slider;
import app.doc.element.Slot;
import app.doc.element.Style;
import app.doc.element.Symbol;
import app.doc.element.Table;
import app.doc.element.Text;
import app.doc.element.Tree;
import app.geo.Bounds;
import app.doc.util.Utils;
import app.kml.source.FileSource;
import app.kml.source.StreamSource;
import app.map.convert.DefaultTask;
import app.map.layers2.ItemGroup;
import app.map.layers2.LayerGroup;
import app.map.layers2.NameList;
import app.map.overlay3.GroundOverlay;
import app.map.overlay3.Marker;
import app.map.overlay3.MultiPolygon;
import app.map.overlay3.Polygon;
import app.map.overlay3.Polyline;

import com.at.msa.utils.BoundingBox;
import com.at.msa.utils.GeoPoint;
import com.at.msa.utils.LatLng;
import com.at.msa.utils.MsaUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class KmlParser
{
  // Parses timestamps with or without milliseconds
  public static final SimpleDateFormat isoTimestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
  {
    // Second pattern, tried first for values with fractional seconds; it shares the outer format's
    // time zone but uses the default locale.
    public final SimpleDateFormat millisTimestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    // The 'Z' suffix stands for UTC, for both patterns
    {
      setTimeZone(TimeZone.getTimeZone("UTC"));
      // Must run after the line above, because it copies whatever zone the outer format holds at
      // that moment.
      millisTimestampFormat.setTimeZone(getTimeZone());
    }

    @Override
    public Date parse(String source) throws ParseException
    {
      // Any dot selects the millisecond pattern; if that fails, the whole-second pattern is tried,
      // and its ParseException is what reaches the caller.
      if (source.contains("."))
      {
        try
        {
          return millisTimestampFormat.parse(source);
        }
        catch (ParseException e)
        {
          return super.parse(source);
        }
      }
      else
      {
        return super.parse(source);
      }
    }
  };


  /**
   * Receives the lifecycle of an asynchronous parse: ParseTask calls onStart before the work, then
   * exactly one of onSuccess or onError.
   */
  public interface ParseCallback
  {
    void onStart();

    void onSuccess(KmlWriter result);

    void onError(Exception error);
  }


  /**
   * Dispatches on component type: sections recurse into their children, slots hand their target to
   * addGeometry, and inputs become ground overlays; any other type adds nothing.
   */
  public static void addFeatures(KmlWriter result, Component component)
  {
    if (component instanceof Section)
    {
      // Only a root form (no parent) with a parser copies its references into result.extendedData,
      // and only pairs where both key and value are set.
      if (component.parent == null && component instanceof Form && component.parser != null)
      {
        Iterator<Reference> iter = component.parser.refs.iterator();
        while (iter.hasNext())
        {
          Reference ref = iter.next();
          String key = ref.key;
          String value = ref.value;
          if (key != null && value != null)
          {
            result.extendedData.put(key, value);
          }
        }
      }

      Section section = (Section) component;
      for (Component child : section.children)
      {
        addFeatures(result, child);
      }
    }
    else if (component instanceof Slot)
    {
      Slot slot = (Slot) component;
      Inline target = slot.target;
      addGeometry(result, slot, target);
    }
    else if (component instanceof Input)
    {
      Input overlay = (Input) component;
      String title = overlay.name;
      Integer zIndex = overlay.level;
      Symbol symbol = overlay.target;
      Boolean visible = overlay.flag;
      String iconSpec = null;

      // transparency is the inverse of the color's alpha
      Float transparency = null;
      try
      {
        // Color.parseColor reads eight hex digits as alpha first, so text 80ffffff gives alpha 128
        // and transparency 1 - 128/255 ≈ 0.498; six digits give alpha 255 and transparency 0. A
        // null text or bad color leaves transparency null.
        transparency = 1.0F - Color.alpha(Color.parseColor("#" + overlay.text)) / 255.0F;
      }
      catch (IllegalArgumentException | NullPointerException ignored)
      {
      }

      ItemGroup coordinates = overlay.unit;
      Double n = null, s = null, e = null, w = null;
      Rect2 rect = overlay.bounds;
      // Explicit bounds take precedence over the coordinate extent. Here x is north, y is south,
      // width is east and height is west.
      if (rect != null)
      {
        n = rect.x;
        s = rect.y;
        e = rect.width;
        w = rect.height;
      }
      else if (coordinates != null)
      {
        // Without explicit bounds the box is the extent of the points, with y used as latitude and
        // x as longitude; points (x=10, y=50) and (x=12, y=48) give n=50, s=48, e=12, w=10. The
        // first point seeds all four values, and an empty list leaves them null.
        for (Point2 point : coordinates.items)
        {
          Double y = point.y;
          Double x = point.x;
          if (n == null) n = y;
          if (s == null) s = y;
          if (w == null) w = x;
          if (e == null) e = x;
          if (y > n)
          {
            n = y;
          }
          if (y < s)
          {
            s = y;
          }
          if (x > e)
          {
            e = x;
          }
          if (x < w)
          {
            w = x;
          }
        }
      }

      BoundingBox bounds = null;
      // A bounding box is built only when all four edges are known.
      if (n != null && s != null && w != null && e != null)
      {
        LatLng sw = new LatLng(s, w);
        LatLng ne = new LatLng(n, e);
        bounds = new BoundingBox(sw, ne);
      }

      if (symbol != null)
      {
        iconSpec = symbol.value;
      }

      // Throws NullPointerException if SharedHolder.shared is unset, so every overlay built in
      // this class needs it assigned beforehand; a value of another type fails the cast.
      Objects.requireNonNull((DefaultTask) SharedHolder.shared);
      GroundOverlay options = new GroundOverlay();
      if (title != null)
      {
        options.label = title;
      }
      if (zIndex != null)
      {
        options.setZIndex(zIndex);
      }
      if (visible != null)
      {
        options.setVisible(visible);
      }
      if (iconSpec != null)
      {
        options.title = iconSpec;
      }
      if (bounds != null)
      {
        options.setBounds(bounds);
      }
      if (transparency != null)
      {
        options.opacity = transparency;
        // Assigning the field alone does not notify an attached overlay, so the change callback
        // runs only when a handle exists.
        if (options.handle != null)
        {
          options.onOpacityChanged(transparency);
        }
      }

      // The overlay is kept only when it has both an image spec and bounds; otherwise it is built
      // and dropped.
      if (iconSpec != null && bounds != null)
      {
        result.groundOverlays.add(options);
      }
    }
  }

  /**
   * Turns one geometry under a slot into overlays, with the slot supplying name, visibility and
   * style; a Group recurses with the same slot, so all its members share them.
   */
  public static void addGeometry(KmlWriter result, Slot slot, Inline geometry)
  {
    if (geometry instanceof Group)
    {
      Group group = (Group) geometry;
      for (Inline child : group.members)
      {
        addGeometry(result, slot, child);
      }
    }
    else if (geometry instanceof LayerGroup)
    {
      // Each NameList in the layer group becomes one path of a single MultiPolygon, stored in
      // result.multiPolylines.
      LayerGroup unit = (LayerGroup) geometry;
      ArrayList<NameList> coordinateGroups = unit.layers;
      String label = slot.name;
      Boolean visible = slot.flag;

      Double width = null;
      String iconSpec = null;
      Gauge poly = null;
      // The style's gauge supplies the color text and the ratio that is stored as opacity.
      Popup popup = findStyle(slot);
      if (popup != null)
      {
        poly = popup.spin;
        if (poly != null)
        {
          iconSpec = poly.text;
          width = poly.ratio;
        }
      }

      Objects.requireNonNull((DefaultTask) SharedHolder.shared);
      MultiPolygon polyline = new MultiPolygon();
      if (label != null)
      {
        polyline.label = label;
      }
      if (visible != null)
      {
        polyline.setVisible(visible);
      }
      if (iconSpec != null)
      {
        try
        {
          // On an invalid color the exception is logged and the color left unset, so the default
          // below applies.
          int color = Color.parseColor("#" + MsaUtils.convertColor(iconSpec.trim()));
          polyline.setColor(color);
        }
        catch (IllegalArgumentException e)
        {
          e.printStackTrace();
        }
      }
      if (width != null)
      {
        polyline.opacity = width;
        if (polyline.handle != null)
        {
          polyline.onOpacityChanged(width);
        }
      }

      // Opacity defaults to 5.0 when the style gave none.
      if (polyline.opacity == null)
      {
        polyline.setOpacity(5.0);
      }
      if (polyline.width == null)
      {
        polyline.setColor(Color.BLACK);
      }

      // One path per coordinate group; a group whose value and key lists are missing or differ in
      // length still adds an empty path.
      for (int i = 0; i < coordinateGroups.size(); i++)
      {
        NameList coordinates = coordinateGroups.get(i);
        ArrayList<GeoPoint> path = new ArrayList<>();
        addCoordinates(coordinates, path);
        polyline.paths.add(path);
      }

      result.multiPolylines.add(polyline);
    }
    else if (geometry instanceof Text)
    {
      // Builds one marker from a single coordinate string; if it fails to parse, point stays null
      // and the marker is dropped further down.
      Text geoPoint = (Text) geometry;
      String label = slot.name;
      String snippet = slot.tooltip;
      Style line = slot.style;
      String coordinates = geoPoint.text;
      Point2 point = null;
      try
      {
        point = Point2.parse(coordinates);
      }
      catch(NumberFormatException error)
      {
        error.printStackTrace();
      }
      Integer color = null;
      String iconName = null;
      Double iconScale = null;
      Double heading = null;
      Scale anchor = null;
      Boolean visible = slot.flag;
      Slider scale = null;
      Popup popup = findStyle(slot);
      if (popup != null)
      {
        scale = popup.slider;
        if (scale != null)
        {
          iconScale = scale.min;
          anchor = scale.scale;
          heading = scale.max;
          Symbol symbol = scale.tag;
          if (symbol != null)
          {
            iconName = symbol.value;
          }

          String rgba = scale.text;
          if (rgba != null)
          {
            rgba = rgba.trim();
            // This parse has no catch, so an invalid color throws IllegalArgumentException out of
            // addGeometry and, through ParseTask, reaches onError.
            color = Color.parseColor("#" + MsaUtils.convertColor(rgba));
          }
        }
      }

      Objects.requireNonNull((DefaultTask) SharedHolder.shared);
      Marker marker = new Marker();

      // Blank or whitespace-only labels are skipped so the marker keeps its default title.
      if (label != null && !label.trim().isEmpty())
      {
        marker.title = label;
        if (marker.handle != null)
        {
          marker.onTitleChanged(label);
        }
      }

      if (snippet != null && !snippet.trim().isEmpty())
      {
        marker.snippet = snippet;
        if (marker.handle != null)
        {
          marker.onSnippetChanged(snippet);
        }
      }
      else
      {
        // With no usable tooltip, a non-blank color string from the slot's Style is used as the
        // snippet instead.
        if (line != null)
        {
          String color2 = line.color;
          if (color2 != null && !color2.trim().isEmpty())
          {
            marker.setSnippet(line.color);
          }
        }
      }

      if (visible != null)
      {
        marker.setVisible(visible);
      }
      if (point != null)
      {
        // Point2 y is taken as latitude and x as longitude, the same order as every other
        // conversion in this class.
        LatLng position = new LatLng(point.y, point.x);
        marker.position = position;
        if (marker.handle != null)
        {
          marker.onPositionChanged(position);
        }
      }
      marker.setIconName(iconName);
      marker.sortOrder = color;
      marker.setAnchor(anchor);
      marker.opacity = heading;
      if (marker.handle != null)
      {
        marker.onRotationChanged(heading);
      }
      marker.rotation = iconScale;
      if (marker.handle != null)
      {
        marker.setIconScale(iconScale);
        throw null;
      }

      // Markers without a position are not added to the result.
      if (marker.position != null)
      {
        result.placemarks.add(marker);
      }
    }
    else if (geometry instanceof Choice)
    {
      // Builds a polyline from a list of coordinate strings, with the choice's count as the
      // z-index.
      Choice unit = (Choice) geometry;
      String label = slot.name;
      ArrayList<String> items = unit.options;
      Integer zIndex = unit.count;
      Boolean visible = slot.flag;

      Double width = null;
      String iconSpec = null;
      Gauge spin = null;
      Popup popup = findStyle(slot);
      if (popup != null)
      {
        spin = popup.spin;
        if (spin != null)
        {
          iconSpec = spin.text;
          width = spin.ratio;
        }
      }

      ArrayList<Date> timestamps = null;
      Parser meta = slot.parser;
      // Only the first reference is examined, and its key must equal "timeStamps"; its value is
      // split on runs of whitespace.
      if (meta != null && meta.refs != null && meta.refs.size() > 0)
      {
        Reference ref = meta.refs.get(0);
        if (ref != null)
        {
          String key = ref.key;
          String value = ref.value;
          if (key != null && key.equals("timeStamps") && value != null)
          {
            timestamps = new ArrayList<>();
            String[] timestampArray = value.trim().split("\\s+");
            for (String stamp : timestampArray)
            {
              try
              {
                timestamps.add(isoTimestampFormat.parse(stamp));
              }
              catch (ParseException e)
              {
                // A null placeholder keeps each timestamp at the same index as its coordinate
                // string.
                timestamps.add(null);
              }
            }
            // A count mismatch discards every timestamp; three items with two stamps leave the
            // points without times.
            if (timestamps.size() != items.size())
            {
              timestamps = null;
            }
          }
        }
      }

      Objects.requireNonNull((DefaultTask) SharedHolder.shared);
      Polyline polyline = new Polyline();
      if (label != null)
      {
        polyline.label = label;
      }
      if (zIndex != null)
      {
        polyline.setZIndex(zIndex);
      }
      if (visible != null)
      {
        polyline.setVisible(visible);
      }
      if (iconSpec != null)
      {
        try
        {
          int color = Color.parseColor("#" + MsaUtils.convertColor(iconSpec.trim()));
          polyline.setColor(color);
        }
        catch (IllegalArgumentException e)
        {
          e.printStackTrace();
        }
      }
      if (width != null)
      {
        polyline.opacity = width;
        if (polyline.handle != null)
        {
          polyline.onOpacityChanged(width);
        }
      }

      // Points that fail to parse are skipped, but timestamps are still read at the original index
      // i, so later points keep their own times.
      for (int i = 0; i < items.size(); i++)
      {
        String coordinates = items.get(i);
        Point2 point = null;
        try
        {
          point = Point2.parse(coordinates);
        }
        catch(NumberFormatException error)
        {
          error.printStackTrace();
        }
        if (point != null)
        {
          LatLng position = new LatLng(point.y, point.x);
          Double al = point.z;
          // The size test repeats the one above, so timestamps.get(i) always has a matching index.
          Date ts = timestamps != null && timestamps.size() == items.size() ? timestamps.get(i) : null;
          GeoPoint geoPoint = new GeoPoint(position, al, ts);
          polyline.points.add(geoPoint);
        }
      }

      if (polyline.opacity == null)
      {
        polyline.setOpacity(5.0);
      }
      if (polyline.width == null)
      {
        polyline.setColor(Color.BLACK);
      }

      result.polylines.add(polyline);
    }
    else if (geometry instanceof Table)
    {
      // Builds a polygon whose outer ring comes from the header values and whose holes come from
      // each cell's values.
      Table field = (Table) geometry;
      String label = slot.name;
      ArrayList<String> corners = field.header.values;
      ArrayList<ArrayList<String>> cutTable = new ArrayList<>();
      for (Select cuts : field.cells)
      {
        ArrayList<String> hole = cuts.values;
        cutTable.add(hole);
      }
      Integer zIndex = field.rows;
      Boolean visible = slot.flag;

      String strokeIconSpec = null, fillIconSpec = null;
      Boolean filled = null;
      Double opacity = null;
      Popup popup = findStyle(slot);
      if (popup != null)
      {
        // The checkbox gives the stroke color and whether the shape is filled; the gauge gives the
        // fill color and opacity.
        Checkbox stroke = popup.checkbox;
        if (stroke != null)
        {
          strokeIconSpec = stroke.text;
          filled = stroke.checked;
        }
        Gauge fill = popup.spin;
        if (fill != null)
        {
          fillIconSpec = fill.text;
          opacity = fill.ratio;
        }
      }

      Objects.requireNonNull((DefaultTask) SharedHolder.shared);
      Polygon polygon = new Polygon();
      if (label != null)
      {
        polygon.label = label;
      }
      if (zIndex != null)
      {
        polygon.setZIndex(zIndex);
      }
      if (visible != null)
      {
        polygon.setVisible(visible);
      }
      if (fillIconSpec != null)
      {
        try
        {
          int color = Color.parseColor("#" + MsaUtils.convertColor(fillIconSpec.trim()));
          polygon.setFillColor(color);
        }
        catch (IllegalArgumentException e)
        {
          e.printStackTrace();
        }
      }
      if (strokeIconSpec != null)
      {
        try
        {
          int color = Color.parseColor("#" + MsaUtils.convertColor(strokeIconSpec.trim()));
          polygon.setStrokeColor(color);
        }
        catch (IllegalArgumentException e)
        {
          e.printStackTrace();
        }
      }
      if (opacity != null)
      {
        polygon.opacity = opacity;
        if (polygon.handle != null)
        {
          polygon.onOpacityChanged(opacity);
        }
      }

      // An explicit unfilled flag sets opacity to 0, overriding any opacity the style gave above.
      if (filled != null && !filled)
      {
        polygon.setOpacity(0.0);
      }

      for (String cell : corners)
      {
        Point2 point = null;
        try
        {
          point = Point2.parse(cell);
        }
        catch (NumberFormatException error)
        {
          error.printStackTrace();
        }
        if (point != null)
        {
          LatLng corner = new LatLng(point.y, point.x);
          polygon.vertices.add(corner);
        }
      }

      // Null hole lists are skipped, and a hole with no parseable point is not added.
      for (ArrayList<String> bound : cutTable)
      {
        if (bound == null)
        {
          continue;
        }
        ArrayList<LatLng> hole = new ArrayList<>();
        for (String cell : bound)
        {
          Point2 point = null;
          try
          {
            point = Point2.parse(cell);
          }
          catch (NumberFormatException error)
          {
            error.printStackTrace();
          }
          if (point != null)
          {
            LatLng corner = new LatLng(point.y, point.x);
            hole.add(corner);
          }
        }
        if (hole.size() > 0)
        {
          polygon.holes.add(hole);
        }
      }

      // Unset colors default to black and unset opacity to 0, so an unstyled polygon has zero
      // opacity.
      if (polygon.strokeColor == null)
      {
        polygon.setStrokeColor(Color.BLACK);
      }
      if (polygon.opacity == null)
      {
        polygon.setOpacity(0.0);
      }
      if (polygon.fillColor == null)
      {
        polygon.setFillColor(Color.BLACK);
      }

      result.polygons.add(polygon);
    }
    else if (geometry instanceof NameList)
    {
      // Builds one polyline from a NameList whose values are coordinates and whose keys are
      // timestamps.
      NameList unit = (NameList) geometry;
      String label = slot.name;
      Boolean visible = slot.flag;

      Double width = null;
      String iconSpec = null;
      Gauge poly = null;
      Popup popup = findStyle(slot);
      if (popup != null)
      {
        poly = popup.spin;
        if (poly != null)
        {
          iconSpec = poly.text;
          width = poly.ratio;
        }
      }

      Objects.requireNonNull((DefaultTask) SharedHolder.shared);
      Polyline polyline = new Polyline();
      if (label != null)
      {
        polyline.label = label;
      }
      if (visible != null)
      {
        polyline.setVisible(visible);
      }
      if (iconSpec != null)
      {
        try
        {
          int color = Color.parseColor("#" + MsaUtils.convertColor(iconSpec.trim()));
          polyline.setColor(color);
        }
        catch (IllegalArgumentException e)
        {
          e.printStackTrace();
        }
      }
      if (width != null)
      {
        polyline.opacity = width;
        if (polyline.handle != null)
        {
          polyline.onOpacityChanged(width);
        }
      }

      if (polyline.opacity == null)
      {
        polyline.setOpacity(5.0);
      }
      if (polyline.width == null)
      {
        polyline.setColor(Color.BLACK);
      }

      // The fresh list is installed before filling, and addCoordinates appends to this same list
      // object, so the points land on the polyline itself.
      ArrayList<GeoPoint> points = new ArrayList<>();
      polyline.points = points;
      if (polyline.handle != null)
      {
        polyline.onPointsChanged(points);
      }
      addCoordinates(unit, polyline.points);

      result.polylines.add(polyline);
    }
  }


  /**
   * File sources are parsed straight from the file; any other source is read as a stream. The zip
   * check sets the strict flag passed to Document2.
   */
  public static KmlWriter parse2(Context context, StreamSource source) throws InvalidKmlException, IOException, ParserConfigurationException, SAXException
  {
    if (source instanceof FileSource)
    {
      File file = ((FileSource) source).file;
      KmlWriter result = new KmlWriter(source);
      boolean strict = Utils.isZipFile(file);
      Document2 document = new Document2(strict);
      app.doc.KmlParser.parse(document, null, file);
      populateResult(document, result);
      return result;
    }
    else
    {
      File file = null;
      InputStream in = source.openStream(context);
      boolean strict = Utils.isZipStream(in);
      KmlWriter result = new KmlWriter(source);
      in = source.openStream(context);
      Document2 document = new Document2(strict);
      app.doc.KmlParser.parse(document, in, file);
      populateResult(document, result);
      return result;
    }
  }

  /**
   * Convenience wrapper that routes a plain file through the FileSource path of parse2.
   */
  public static KmlWriter parseFile(Context context, File file) throws InvalidKmlException, IOException, ParserConfigurationException, SAXException
  {
    return parse2(context, new FileSource(file));
  }

  /**
   * Converts every top-level node in document order; the result's bounds then come only from
   * document.settings, not from the features collected here.
   */
  public static KmlWriter populateResult(Document2 document, KmlWriter result)
  {
    Iterator<Component> iter = document.nodes.iterator();
    while (iter.hasNext())
    {
      Component component = iter.next();
      addFeatures(result, component);
    }

    Bounds settings = document.settings;
    BoundingBox.Builder builder = new BoundingBox.Builder();
    builder.include(new LatLng(settings.west, settings.north));
    builder.include(new LatLng(settings.east, settings.south));

    result.bounds = builder.build();

    return result;
  }

  // Resolves the slot's style, either inline or by its URL
  public static Popup findStyle(Slot slot)
  {
    Popup popup = null;
    NamedElement style = null;
    ArrayList<NamedElement> styles = slot.parts;
    String href = slot.url;
    // An inline style takes precedence over the URL, and only the first inline part is used; a URL
    // is looked up in the slot's enclosing form. A Tree resolves through findStyleFromMap, and any
    // other type gives null.
    if (styles.size() > 0)
    {
      style = styles.get(0);
    }
    else if (href != null)
    {
      Form form = slot.findForm();
      if (form != null)
      {
        style = form.findChild(href);
      }
    }
    if (style instanceof Popup)
    {
      popup = (Popup) style;
    }
    else if (style instanceof Tree)
    {
      Tree map = (Tree) style;
      popup = findStyleFromMap(slot, map);
    }
    return popup;
  }

  /**
   * Picks the first entry with count 1, falling back to the first entry. Its inline Popup wins;
   * otherwise its key is looked up in the enclosing form, and a Tree found there is resolved
   * recursively.
   */
  public static Popup findStyleFromMap(Slot slot, Tree map)
  {
    Popup popup = null;
    if (map.entries.size() > 0)
    {
      NamedElement style;
      Link chosen = null;
      Iterator<Link> iter = map.entries.iterator();
      while (iter.hasNext())
      {
        Link part2 = iter.next();
        if (part2.count == 1)
        {
          chosen = part2;
          break;
        }
      }
      if (chosen == null)
      {
        chosen = map.entries.get(0);
      }

      Popup part = chosen.handler;
      if (part != null)
      {
        return part;
      }
      String key = chosen.handle;
      if (key != null)
      {
        Form form = slot.findForm();
        if (form != null)
        {
          style = form.findChild(key);
          if (style instanceof Popup)
          {
            popup = (Popup) style;
          }
          else if (style instanceof Tree)
          {
            Tree map2 = (Tree) style;
            popup = findStyleFromMap(slot, map2);
          }
        }
      }
    }
    return popup;
  }

  public static void addCoordinates(NameList unit, ArrayList<GeoPoint> path)
  {
    ArrayList<String> coordinatesArray = unit.values;
    // values and keys are parallel lists; if either is missing or their sizes differ, nothing is
    // added to the path.
    if (coordinatesArray == null || unit.keys == null || coordinatesArray.size() != unit.keys.size())
    {
      return;
    }

    for (int i = 0; i < unit.values.size(); i++)
    {
      Date gx_timestamp = null;
      String gx_time = unit.keys.get(i);
      // An empty or null key gives a point without a timestamp; an unparseable one is logged and
      // also leaves it null.
      if (gx_time != null && !gx_time.isEmpty())
      {
        try
        {
          gx_timestamp = isoTimestampFormat.parse(unit.keys.get(i));
        }
        catch (ParseException e)
        {
          e.printStackTrace();
        }
      }

      String coordinates = coordinatesArray.get(i);
      Point2 point = null;
      try
      {
        // Coordinates within one entry are split on runs of whitespace; entries that fail to parse
        // are skipped, so the path can be shorter than the lists.
        point = Point2.parseWithSeparator(coordinates, "\\s+");
      }
      catch(NumberFormatException error)
      {
        error.printStackTrace();
      }
      if (point != null)
      {
        LatLng position = new LatLng(point.y, point.x);
        Double altitude = point.z;
        GeoPoint geoPoint = new GeoPoint(position, altitude, gx_timestamp);
        path.add(geoPoint);
      }
    }
  }
}
