/*
 * Turns KML markup into a tree of element objects. parse reads either one XML document or the .kml
 * entries of a zip archive, builds a DOM with external entity and DTD loading switched off, and
 * hands each top-level feature to a matching parseX method. Each parseX method creates its element
 * under the given parent, copies the id attribute, walks the child element nodes and dispatches on
 * their qualified names, recursing into nested features, geometries and styles. Children shared by
 * several kinds of element are claimed first by parseFeature, parseColorStyle, parseStyleCommon or
 * parseTimeOrViewerOptions, which return true when they consumed a node so the caller skips its
 * own branches. The geometry and ground overlay parsers widen the Bounds held in the document's
 * settings, which parse creates before the tree walk, so those methods need settings to be set
 * already. A malformed number is logged and becomes null, or its coordinate tuple is skipped,
 * instead of ending the parse.
 */
package app.doc;

import app.enums.EnumLookups;

import app.doc.element.Frame;
import app.doc.element.Marker;
import app.doc.element.Anchor;
import app.doc.element.Rule;
import app.doc.element.Button2;
import app.doc.element.Window2;
import app.doc.element.Index;
import app.doc.element.Checkbox;
import app.doc.element.Choice;
import app.doc.element.TextElement;
import app.doc.element.Control;
import app.doc.element.Registry;
import app.doc.element.Reference;
import app.doc.element.Catalog;
import app.doc.element.Divider;
import app.doc.element.Form;
import app.doc.element.Element2;
import app.doc.element.Parser;
import app.doc.element.Section;
import app.doc.element.Gauge;
import app.doc.element.Input;
import app.doc.element.Group;
import app.doc.element.Holder;
import app.doc.element.Icon2;
import app.doc.element.Component;
import app.doc.element.Inline;
import app.doc.element.Input;
import app.doc.element.Title;
import app.doc.element.Symbol;
import app.doc.element.Listing;
import app.doc.element.Marker;
import app.doc.element.Image;
import app.doc.element.Panel;
import app.doc.element.Paragraph;
import app.doc.element.Point2;
import app.doc.element.Rect2;
import app.doc.element.Menu2;
import app.doc.element.Row;
import app.doc.element.Batch;
import app.doc.element.Select;
import app.doc.element.Item;
import app.doc.element.Cursor2;
import app.doc.element.Slot;
import app.doc.element.Style;
import app.doc.element.Spacer;
import app.doc.element.State;
import app.doc.element.Popup;
import app.doc.element.Link;
import app.doc.element.Slider;
import app.doc.element.Table;
import app.doc.element.Text;
import app.doc.element.Tree;
import app.doc.element.Bag;
import app.doc.element.Scale;
import app.doc.element.Wrapper;

import app.map.layers2.ImageLayer;
import app.map.layers2.LineLayer;
import app.map.layers2.ItemGroup;
import app.map.layers2.LayerGroup;
import app.map.layers2.ChildGroup;
import app.map.layers2.RouteLayer;
import app.map.layers2.GroupSet;
import app.map.layers2.ShapeLayer;
import app.map.layers2.NameList;
import app.map.layers2.TextLayer;

import app.geo.Bounds;
import app.geo.GuardedZipInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The class defines how components of the KML markup language are parsed into element objects. Many of the values
 * are read but not stored.
 */
public abstract class KmlParser {

	/** Parses a LabelStyle element; besides the color values only the scale is read. */
	public static Title parseLabelStyle(Element2 root, Node node){
		Title out = new Title(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			// parseColorStyle runs first inside the && chain and claims color and colorMode, so
			// scale is looked at only for nodes that helper did not consume; the scale value is
			// parsed and dropped, and a non-number still prints a stack trace.
			if (tempNode.getNodeType() == Node.ELEMENT_NODE && !parseColorStyle(out, tempNode) && tempNode.getNodeName().equals("scale")) parseDouble(tempNode);
		}
		return out;
	}

	/** Parses a LatLonAltBox element. */
	public static Anchor parseLatLonAltBox(Element2 root, Node node){
		// Apart from whatever the Anchor constructor sets, only the id is written into the
		// returned object; the altitude mode and the six box values below are parsed and then
		// dropped.
		Anchor out = new Anchor(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// Names are compared with the prefix exactly as written in the file, because the
				// factory in parse is not made namespace aware; altitudeMode and gx:altitudeMode
				// share one branch, and the looked-up mode is not kept.
				if (tempNode.getNodeName().equals("altitudeMode") || tempNode.getNodeName().equals("gx:altitudeMode")) EnumLookups.parseAltitudeMode(tempNode.getTextContent());
				else if(tempNode.getNodeName().equals("minAltitude")) parseDouble(tempNode);
				else if(tempNode.getNodeName().equals("maxAltitude")) parseDouble(tempNode);
				else if(tempNode.getNodeName().equals("north")) parseDouble(tempNode);
				else if(tempNode.getNodeName().equals("south")) parseDouble(tempNode);
				else if(tempNode.getNodeName().equals("east")) parseDouble(tempNode);
				else if(tempNode.getNodeName().equals("west")) parseDouble(tempNode);
			}
		}
		return out;
	}

	/** Parses a LatLonBox element and keeps its north, south, east and west values. */
	public static Rect2 parseLatLonBox(Element2 root, Node node){
		Rect2 out = new Rect2(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// The four edges are stored in the rectangle fields as north to x, south to y,
				// east to width and west to height, and parseGroundOverlay reads them back in that
				// mapping. A number that fails to parse leaves its field null, and rotation is
				// read and dropped.
				if (tempNode.getNodeName().equals("north")) out.x = parseDouble(tempNode);
				else if(tempNode.getNodeName().equals("south")) out.y = parseDouble(tempNode);
				else if(tempNode.getNodeName().equals("east")) out.width = parseDouble(tempNode);
				else if(tempNode.getNodeName().equals("west")) out.height = parseDouble(tempNode);
				else if(tempNode.getNodeName().equals("rotation")) parseDouble(tempNode);
			}
		}
		return out;
	}

	/** Parses a LineString element and widens the document bounds by its coordinates. */
	public static Choice parseLineString(Document2 root, Element2 self, Node node){
		// The Choice is created under self, while the bounds update goes to root.settings; self
		// may be null, as when a LineString sits directly inside an Update, and the bounds are
		// still widened.
		Choice out = new Choice(self);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				if (tempNode.getNodeName().equals("altitudeMode") || tempNode.getNodeName().equals("gx:altitudeMode")) EnumLookups.parseAltitudeMode(tempNode.getTextContent());
				else if(tempNode.getNodeName().equals("gx:altitudeOffset")) parseDouble(tempNode);
				else if(tempNode.getNodeName().equals("extrude")) parseBoolean(tempNode);
				else if(tempNode.getNodeName().equals("tessellate")) parseBoolean(tempNode);
				else if(tempNode.getNodeName().equals("gx:drawOrder")) out.count = parseInteger(tempNode);
				else if(tempNode.getNodeName().equals("coordinates")) out.options = new ArrayList<String>(Arrays.asList(tempNode.getTextContent().trim().split("\\s+")));
			}
		}
		//Update the bounding box values if applicable
		if (out.options != null){
			for (String entry: out.options){
				// Each tuple is split on commas: index 0 is read as longitude and index 1 as
				// latitude, and an altitude at index 2 plays no part here. A tuple without a comma
				// or with a non-number throws, is logged and skipped, and the remaining tuples
				// still count.
				String[] tempArray = entry.split(",");
				try{
					Double tempLatitude = Double.parseDouble(tempArray[1]);
					Double tempLongitude = Double.parseDouble(tempArray[0]);
					// root.settings must be non-null, as parse makes it before walking the tree;
					// the catch does not cover a null settings. The bounds keep extremes across
					// all geometries parsed so far: east holds the smallest latitude, west the
					// largest, north the smallest longitude and south the largest. For example,
					// tuples "10,50" and "12,48" pull east down to at most 48, west up to at least
					// 50, north down to at most 10 and south up to at least 12; a null field
					// simply takes the first value.
					Bounds b = root.settings;
					if (tempLatitude != null && tempLongitude != null){
						if (b.east == null || tempLatitude < b.east) b.east = tempLatitude;
						 if (b.west == null || tempLatitude > b.west) b.west = tempLatitude;
						 if (b.north == null || tempLongitude < b.north) b.north = tempLongitude;
						 if (b.south == null || tempLongitude > b.south) b.south = tempLongitude;
					}
				}
				catch(NumberFormatException | ArrayIndexOutOfBoundsException ex){ ex.printStackTrace(); }
			}
		}
		return out;
	}

	/** Parses a LineStyle element and keeps its width. */
	public static Gauge parseLineStyle(Element2 root, Node node){
		Gauge out = new Gauge(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				if (!parseColorStyle(out, tempNode)){
					// width is stored in ratio; the gx:outer and gx:physical values and the label
					// visibility are read and dropped, and color and colorMode never reach this
					// chain because parseColorStyle claimed them.
					if (tempNode.getNodeName().equals("width")) out.ratio = parseDouble(tempNode);
					else if (tempNode.getNodeName().equals("gx:outerColor")) tempNode.getTextContent().trim();
					else if(tempNode.getNodeName().equals("gx:outerWidth")) parseDouble(tempNode);
					else if(tempNode.getNodeName().equals("gx:physicalWidth")) parseDouble(tempNode);
					else if(tempNode.getNodeName().equals("gx:labelVisibility")) parseBoolean(tempNode);
				}
			}
		}
		return out;
	}

	/** Parses a LinearRing element, closes its ring and widens the document bounds by its coordinates. */
	public static Select parseLinearRing(Document2 root, Element2 self, Node node){
		Select out = new Select(self);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// A switch on a String uses equals, so matching is exact and case-sensitive like
				// the if chains elsewhere; a name with another prefix or case falls through every
				// case.
				switch(tempNode.getNodeName()){
					case "altitudeMode":
					case "gx:altitudeMode":
						EnumLookups.parseAltitudeMode(tempNode.getTextContent());
						break;
					case "gx:altitudeOffset":
						parseDouble(tempNode);
						break;
					case "extrude":
						parseBoolean(tempNode);
						break;
					case "tessellate":
						parseBoolean(tempNode);
						break;
					case "gx:drawOrder":
						parseInteger(tempNode);
						break;
					case "coordinates":
						ArrayList<String> data = new ArrayList<String>(Arrays.asList(tempNode.getTextContent().trim().split("\\s+")));
						// The ring is closed by appending the first tuple when the last one
						// differs. The comparison is on the raw strings, so "0,0" and "0.0,0.0"
						// count as different and the first tuple is appended again.
						if (!data.isEmpty() && !data.get(0).equals(data.get(data.size() - 1))) data.add(data.get(0));
						// A ring needs at least four tuples after closing. "0,0 1,0 1,1" becomes
						// four entries and is kept, while "0,0 1,0 0,0" is already closed with
						// three entries and is rejected; a rejected ring leaves values null and
						// adds nothing to the bounds.
						if (data.size() >= 4) out.values = data;
						break;
				}
			}
		}
		//Update the bounding box values if applicable
		if (out.values != null){
			// Each kept tuple, including the appended closing one, goes through the same comma
			// split and extreme-keeping rule as in parseLineString, so a repeated closing tuple
			// changes nothing beyond its first appearance.
			for (String i: out.values){
				String[] tempArray = i.split(",");
				try{
					Double tempLatitude = Double.parseDouble(tempArray[1]);
					Double tempLongitude = Double.parseDouble(tempArray[0]);
					Bounds b = root.settings;
					if (tempLatitude != null && tempLongitude != null){
						if (b.east == null || tempLatitude < b.east) b.east = tempLatitude;
						 if (b.west == null || tempLatitude > b.west) b.west = tempLatitude;
						 if (b.north == null || tempLongitude < b.north) b.north = tempLongitude;
						 if (b.south == null || tempLongitude > b.south) b.south = tempLongitude;
					}
				}
				catch(NumberFormatException | ArrayIndexOutOfBoundsException ex){ ex.printStackTrace(); }
			}
		}
		return out;
	}

	/** Parses a ListStyle element; its values are read but not stored. */
	public static Wrapper parseListStyle(Element2 root, Node node){
		Wrapper out = new Wrapper(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				//listItemType
				if (tempNode.getNodeName().equals("listItemType")){
					// The listItemType text is trimmed and matched against four values, but none
					// of the cases stores anything, and an unknown value falls through silently.
					switch(tempNode.getTextContent().trim()) {
						case "check":
							break;
						case "checkOffOnly":
							break;
						case "checkHideChildren":
							break;
						case "radioFolder":
							break;
					}
				}
				//bgColor
				else if(tempNode.getNodeName().equals("bgColor")) tempNode.getTextContent().trim();
				//ItemIcon [0+]
				else if (tempNode.getNodeName().equals("ItemIcon")) {
					// Each state child adds one entry to the list; a state text outside the six
					// known values adds null. The inner loop does not filter node types, but
					// whitespace text nodes carry the name "#text" and match neither branch.
					ArrayList<State> stateList = new ArrayList<State>();
					NodeList iconNodes = tempNode.getChildNodes();
					for (int s = 0; s < iconNodes.getLength(); s++){
						Node iconNode = iconNodes.item(s);
						if (iconNode.getNodeName().equals("state")){
							String stateStr = iconNode.getTextContent().trim();
							stateList.add(
								stateStr.equals("open")?State.OPEN    :
								stateStr.equals("closed")?State.CLOSED  :
								stateStr.equals("error")?State.ERROR   :
								stateStr.equals("fetching0")?State.FETCHING_0 :
								stateStr.equals("fetching1")?State.FETCHING_1 :
								stateStr.equals("fetching2")?State.FETCHING_2 : null
							);
						}
						else if (iconNode.getNodeName().equals("href")) iconNode.getTextContent().trim();
					}
				}
			}
		}
		return out;
	}

	/** Parses a Location element and keeps its latitude, longitude and altitude. */
	public static Point2 parseLocation(Element2 root, Node node){
		Point2 out = new Point2(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// latitude goes to y, longitude to x and altitude to z. The three tests are
				// independent ifs, but a node has one name, so at most one fires per child; a
				// later duplicate child overwrites an earlier value.
				if (tempNode.getNodeName().equals("latitude")) out.y = parseDouble(tempNode);
				if (tempNode.getNodeName().equals("longitude")) out.x = parseDouble(tempNode);
				if (tempNode.getNodeName().equals("altitude")) out.z = parseDouble(tempNode);
			}
		}
		return out;
	}

	/** Parses a Lod element; its values are read but not stored. */
	public static Holder parseLod(Element2 root, Node node){
		Holder out = new Holder(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// The pixel and fade values go through parseInteger, so a decimal such as "128.0"
				// gives null and prints a stack trace; none of the four values is kept.
				if (tempNode.getNodeName().equals("minLodPixels")) parseInteger(tempNode);
					else if(tempNode.getNodeName().equals("maxLodPixels")) parseInteger(tempNode);
					else if(tempNode.getNodeName().equals("minFadeExtent")) parseInteger(tempNode);
					else if(tempNode.getNodeName().equals("maxFadeExtent")) parseInteger(tempNode);
			}
		}
		return out;
	}

	/** Parses a LookAt element; its values are read but not stored. */
	public static Panel parseLookAt(Element2 root, Node node){
		Panel out = new Panel(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// Time spans, time stamps and gx:ViewerOptions are claimed by
				// parseTimeOrViewerOptions before the view values are checked, so those names
				// never reach the chain below.
				if (!parseTimeOrViewerOptions(out, tempNode)){
					if (tempNode.getNodeName().equals("longitude")) parseDouble(tempNode);
					else if(tempNode.getNodeName().equals("latitude")) parseDouble(tempNode);
					else if(tempNode.getNodeName().equals("altitude")) parseDouble(tempNode);
					else if(tempNode.getNodeName().equals("heading")) parseDouble(tempNode);
					else if(tempNode.getNodeName().equals("tilt")) parseDouble(tempNode);
					else if(tempNode.getNodeName().equals("roll")) parseDouble(tempNode);
					else if(tempNode.getNodeName().equals("altitudeMode") || tempNode.getNodeName().equals("gx:altitudeMode")) EnumLookups.parseAltitudeMode(tempNode.getTextContent());
				}
			}
		}
		return out;
	}

	/** Parses a Model element including its Location, Orientation, Scale and ResourceMap children. */
	public static Image parseModel(Element2 root, Node node){
		Image out = new Image(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// Location, Orientation and Scale children are parsed with this Image as their
				// parent element; their return values are not assigned to any Image field here.
				if (tempNode.getNodeName().equals("altitudeMode") || tempNode.getNodeName().equals("gx:altitudeMode")) EnumLookups.parseAltitudeMode(tempNode.getTextContent());
				else if(tempNode.getNodeName().equals("Location")) parseLocation(out, tempNode);
				else if(tempNode.getNodeName().equals("Orientation")) parseOrientation(out, tempNode);
				else if(tempNode.getNodeName().equals("Scale")) parseScale(out, tempNode);
				else if(tempNode.getNodeName().equals("ResourceMap")) {
					// A ResourceMap becomes a Menu2 under the Image, holding one Marker per Alias
					// child in its children list, in document order. The targetHref and sourceHref
					// texts are read but not written to the Marker, and neither loop filters node
					// types; text nodes are skipped only because their names never match.
					Menu2 resourceMap = new Menu2(out);
					NodeList mapNodes = tempNode.getChildNodes();
					for (int m = 0; m < mapNodes.getLength(); m++){
						Node mapNode = mapNodes.item(m);
						if (mapNode.getNodeName().equals("Alias")){
							Marker alias = new Marker(resourceMap);
							NodeList aliasNodes = mapNode.getChildNodes();
							for (int a = 0; a < aliasNodes.getLength(); a++){
								Node aliasNode = aliasNodes.item(a);
								if (aliasNode.getNodeName().equals("targetHref")) aliasNode.getTextContent().trim();
								else if(aliasNode.getNodeName().equals("sourceHref")) aliasNode.getTextContent().trim();
							}
							resourceMap.children.add(alias);
						}
					}
				}
			}
		}
		return out;
	}

	/** Parses a MultiGeometry element and collects its geometries. */
	public static Group parseMultiGeometry(Document2 root, Element2 self, Node node){
		Group out = new Group(self);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				Inline memb = null;
				// Each recognised geometry child is parsed with the Group as parent and appended
				// to members in document order. MultiGeometry calls itself, so nesting depth
				// follows the markup, and any other child element leaves memb null and adds
				// nothing.
				if (tempNode.getNodeName().equals("Point")) memb = parsePoint(root, out, tempNode);
				else if (tempNode.getNodeName().equals("LineString")) memb = parseLineString(root, out, tempNode);
				else if (tempNode.getNodeName().equals("LinearRing")) memb = parseLinearRing(root, out, tempNode);
				else if (tempNode.getNodeName().equals("Polygon")) memb = parsePolygon(root, out, tempNode);
				else if (tempNode.getNodeName().equals("MultiGeometry")) memb = parseMultiGeometry(root, out, tempNode);
				else if (tempNode.getNodeName().equals("Model")) memb = parseModel(out, tempNode);
				else if (tempNode.getNodeName().equals("gx:Track")) memb = parseTrack(root, out, tempNode);
				else if (tempNode.getNodeName().equals("gx:MultiTrack")) memb = parseMultiTrack(root, out, tempNode);
				if (memb != null) out.members.add(memb);
			}
		}
		return out;
	}

	/** Parses a NetworkLink element; the linked content is not loaded. */
	public static Listing parseNetworkLink(Element2 root, Node node){
		Listing out = new Listing(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// parseFeature claims the shared feature values first; of the remaining names only
				// Link produces an element, created with the Listing as parent, and the refresh
				// and fly-to flags are read and dropped.
				if (!parseFeature(out, tempNode)){
				if (tempNode.getNodeName().equals("refreshVisibility")) parseBoolean(tempNode);
					 else if(tempNode.getNodeName().equals("flyToView")) parseBoolean(tempNode);
					 else if(tempNode.getNodeName().equals("Link")) parseLink(out, tempNode);
				}
			}
		}
		return out;
	}

	/** Parses an Orientation element; its values are read but not stored. */
	public static Spacer parseOrientation(Element2 root, Node node){
		Spacer out = new Spacer(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				if (tempNode.getNodeName().equals("heading")) parseDouble(tempNode);
				if (tempNode.getNodeName().equals("tilt")) parseDouble(tempNode);
				if (tempNode.getNodeName().equals("roll")) parseDouble(tempNode);
			}
		}
		return out;
	}

	/**
	 * Parses the values shared by all overlays (color, drawOrder and Icon).
	 * @param root the overlay receiving the values
	 * @param node the DOM node of the child element
	 * @return true if the node was one of the shared overlay values
	 */
	public static boolean parseStyleCommon(Control root, Node node){
		// color keeps the untrimmed text, drawOrder goes through parseInteger and may be null, and
		// Icon becomes a Symbol with the overlay as its parent. Callers run parseFeature before
		// this helper, so it only ever sees nodes that are not feature values.
		if (node.getNodeName().equals("color")) root.text = node.getTextContent();
		else if(node.getNodeName().equals("drawOrder")) root.level = parseInteger(node);
		else if(node.getNodeName().equals("Icon")) root.target = KmlParser.parseLink(root, node);
		else return false;
		return true;
		
	}

	/** Parses a PhotoOverlay element. */
	public static Button2 parsePhotoOverlay(Document2 root, Element2 self, Node node){
		// Children pass three stages in order: parseFeature, then parseStyleCommon, then the
		// photo-specific names, and a name claimed by an earlier stage never reaches a later one.
		// A Point child is parsed for its effect on root.settings; the returned point is not
		// attached to the overlay.
		Button2 out = new Button2(self);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				//Feature
				if (!parseFeature(out, tempNode)){
						//Overlay
					if (!parseStyleCommon(out, tempNode)){
						//rotation
						if (tempNode.getNodeName().equals("rotation")) parseDouble(tempNode);
						//ViewVolume
						else if(tempNode.getNodeName().equals("ViewVolume")) {
							// The ViewVolume and ImagePyramid loops do not filter node types; text
							// nodes carry the name "#text" and fall through every test, so only
							// the named elements are parsed, and their values are dropped.
							NodeList view = tempNode.getChildNodes();
							for (int v = 0; v < view.getLength(); v++){
								Node iter = view.item(v);
								if (iter.getNodeName().equals("leftFov")) parseDouble(iter);
								 else if(iter.getNodeName().equals("rightFov")) parseDouble(iter);
								 else if(iter.getNodeName().equals("bottomFov")) parseDouble(iter);
								 else if(iter.getNodeName().equals("topFov")) parseDouble(iter);
								 else if(iter.getNodeName().equals("near")) parseDouble(iter);
							}
						}
						//ImagePyramid
						else if (tempNode.getNodeName().equals("ImagePyramid")) {
							NodeList view = tempNode.getChildNodes();
							for (int v = 0; v < view.getLength(); v++){
								Node iter = view.item(v);
								if (iter.getNodeName().equals("tileSize")) parseInteger(iter);
								 else if(iter.getNodeName().equals("maxWidth")) parseInteger(iter);
								 else if(iter.getNodeName().equals("maxHeight")) parseInteger(iter);
								 else if(iter.getNodeName().equals("gridOrigin")) {
									// gridOrigin is compared without trimming, so "lowerLeft" with
									// surrounding whitespace matches neither case; neither case
									// stores anything either way.
									switch(iter.getTextContent()){
										case "lowerLeft":
										break;
										case "upperLeft":
										break;
									}
								 }
							}
						}
						//Point
						else if(tempNode.getNodeName().equals("Point")) parsePoint(root, out, tempNode);
					}
				}
			}
		}
		return out;
	}

	/** Parses a Placemark element and keeps its geometry. */
	public static Slot parsePlacemark(Document2 root, Element2 self, Node node){
		Slot out = new Slot(self);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// Feature values are claimed first, so a name, Style or ExtendedData child never
				// reaches the geometry chain below.
				if (!parseFeature(out, tempNode)){
					Inline memb = null;
					//Geometry
					if (tempNode.getNodeName().equals("Point")) memb = parsePoint(root, out, tempNode);
					else if (tempNode.getNodeName().equals("LineString")) memb = parseLineString(root, out, tempNode);
					else if (tempNode.getNodeName().equals("LinearRing")) memb = parseLinearRing(root, out, tempNode);
					else if (tempNode.getNodeName().equals("Polygon")) memb = parsePolygon(root, out, tempNode);
					else if (tempNode.getNodeName().equals("MultiGeometry")) memb = parseMultiGeometry(root, out, tempNode);
					else if (tempNode.getNodeName().equals("Model")) memb = parseModel(out, tempNode);
					else if (tempNode.getNodeName().equals("gx:Track")) memb = parseTrack(root, out, tempNode);
					else if (tempNode.getNodeName().equals("gx:MultiTrack")) memb = parseMultiTrack(root, out, tempNode);
					// Each recognised geometry replaces the previous one in target, so when
					// several geometries appear directly under the Placemark only the last one is
					// kept; an unknown child leaves target as it was.
					if (memb != null) out.target = memb;
				}
			}
		}
		return out;
	}

	/** Parses a Point element and widens the document bounds by its coordinates. */
	public static Text parsePoint(Document2 root, Element2 self, Node node){
		Text out = new Text(self);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				if (tempNode.getNodeName().equals("extrude")) parseBoolean(tempNode);
				else if(tempNode.getNodeName().equals("altitudeMode") || tempNode.getNodeName().equals("gx:altitudeMode")) EnumLookups.parseAltitudeMode(tempNode.getTextContent());
				else if(tempNode.getNodeName().equals("coordinates")) out.text = tempNode.getTextContent().trim();
			}
		}
		//Update the bounding box values if applicable
		if (out.text != null){
			// The text is split on commas only, so "8.5,47.3,400" gives longitude 8.5 at index 0
			// and latitude 47.3 at index 1, and the altitude plays no part. Text with several
			// tuples such as "1,2 3,4" splits into "1", "2 3" and "4", the second part fails to
			// parse, and the bounds are left unchanged after a logged stack trace.
			String[] tempArray = out.text.split(",");
			try{
				Double tempLatitude = Double.parseDouble(tempArray[1]);
				Double tempLongitude = Double.parseDouble(tempArray[0]);
				Bounds b = root.settings;
				if (tempLatitude != null && tempLongitude != null){
					// Same extreme-keeping rule as in parseLineString: east and west hold the
					// smallest and largest latitude, north and south the smallest and largest
					// longitude.
					if (b.east == null || tempLatitude < b.east) b.east = tempLatitude;
					 if (b.west == null || tempLatitude > b.west) b.west = tempLatitude;
					 if (b.north == null || tempLongitude < b.north) b.north = tempLongitude;
					 if (b.south == null || tempLongitude > b.south) b.south = tempLongitude;
				}
			}
			catch(NumberFormatException | ArrayIndexOutOfBoundsException ex){ ex.printStackTrace(); }
		}
		return out;
	}

	/** Parses a PolyStyle element and keeps its outline flag. */
	public static Checkbox parsePolyStyle(Element2 root, Node node){
		Checkbox out = new Checkbox(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				if (!parseColorStyle(out, tempNode)){
					if (tempNode.getNodeName().equals("fill")) parseBoolean(tempNode);
					else if(tempNode.getNodeName().equals("outline")) out.checked = parseBoolean(tempNode);
				}
			}
		}
		return out;
	}

	/** Parses a Polygon element with its outer and inner boundaries. */
	public static Table parsePolygon(Document2 root, Element2 self, Node node){
		Table out = new Table(self);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				if (tempNode.getNodeName().equals("extrude")) parseBoolean(tempNode);
				else if(tempNode.getNodeName().equals("tessellate")) parseBoolean(tempNode);
				else if(tempNode.getNodeName().equals("altitudeMode") || tempNode.getNodeName().equals("gx:altitudeMode")) EnumLookups.parseAltitudeMode(tempNode.getTextContent());
				else if(tempNode.getNodeName().equals("gx:drawOrder")) out.rows = parseInteger(tempNode);
				else if(tempNode.getNodeName().equals("outerBoundaryIs")) {
					// Only the first LinearRing child of outerBoundaryIs is used; the search stops
					// there and later rings under the same boundary are ignored.
					Node boundNode = null;
					for (int c2 = 0; c2 < tempNode.getChildNodes().getLength(); c2++){
						if (tempNode.getChildNodes().item(c2).getNodeName().equals("LinearRing")){
							boundNode = tempNode.getChildNodes().item(c2);
							break;
						}
					}
					// The outer ring is parsed with the Table as parent and root for the bounds; a
					// ring that fails the four-tuple rule still comes back as a Select whose
					// values stay null and is stored in header all the same.
					out.header = parseLinearRing(root, out, boundNode);
				}
				//innerBoundaryIs
				else if(tempNode.getNodeName().equals("innerBoundaryIs")) {
					for (int b = 0; b < tempNode.getChildNodes().getLength(); b++){
						Node boundNode = tempNode.getChildNodes().item(b);
						// Each LinearRing child of innerBoundaryIs adds one entry to cells, in
						// document order, including rings whose tuples were rejected, so an entry
						// of cells can have null values.
						if (boundNode.getNodeName().equals("LinearRing")) out.cells.add(parseLinearRing(root, out, boundNode));
					}
				}
			}
		}
		return out;
	}

	/** Parses a Region element with its LatLonAltBox and Lod. */
	public static Input parseRegion(Element2 root, Node node){
		Input out = new Input(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// LatLonAltBox and Lod are parsed with the Input as their parent element, but
				// their return values are not assigned here; other child names are skipped.
				if (tempNode.getNodeName().equals("LatLonAltBox")) parseLatLonAltBox(out, tempNode);
				else  if(tempNode.getNodeName().equals("Lod")) parseLod(out, tempNode);
			}
		}
		return out;
	}

	/** Parses a Scale element; its values are read but not stored. */
	public static Divider parseScale(Element2 root, Node node){
		Divider out = new Divider(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				if (tempNode.getNodeName().equals("x")) parseDouble(tempNode);
				if (tempNode.getNodeName().equals("y")) parseDouble(tempNode);
				if (tempNode.getNodeName().equals("z")) parseDouble(tempNode);
			}
		}
		return out;
	}

	/** Parses a ScreenOverlay element. */
	public static Icon2 parseScreenOverlay(Element2 root, Node node){
		Icon2 out = new Icon2(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// The same three-stage order as in parsePhotoOverlay applies. overlayXY is read
				// through parseDouble on its text, while screenXY, rotationXY and size are read
				// from attributes by parseVec2; the returned values are not assigned to the Icon2.
				if (!parseFeature(out, tempNode)){
					if (!parseStyleCommon(out, tempNode)){
						//overlayXY
						if (tempNode.getNodeName().equals("overlayXY")) parseDouble(tempNode);
						//screenXY
						else if  (tempNode.getNodeName().equals("screenXY")) parseVec2(out, tempNode);
						//rotationXY
						else if  (tempNode.getNodeName().equals("rotationXY")) parseVec2(out, tempNode);
						//size
						else if  (tempNode.getNodeName().equals("size")) parseVec2(out, tempNode);
						//rotation
						else if(tempNode.getNodeName().equals("rotation")) parseDouble(tempNode);
					}
				}
			}
		}
		return out;
	}

	/** Parses a Style element and keeps its icon, line and polygon styles. */
	public static Popup parseStyle(Element2 root, Node node){
		Popup out = new Popup(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// IconStyle goes to slider, LineStyle to spin and PolyStyle to checkbox;
				// LabelStyle, BalloonStyle and ListStyle are parsed with the Popup as parent but
				// not assigned. A repeated sub-style of the same kind overwrites the earlier one.
				if (tempNode.getNodeName().equals("IconStyle")) out.slider = parseIconStyle(out, tempNode);
				else if(tempNode.getNodeName().equals("LabelStyle")) parseLabelStyle(out, tempNode);
				else if(tempNode.getNodeName().equals("LineStyle")) out.spin = parseLineStyle(out, tempNode);
				else if(tempNode.getNodeName().equals("PolyStyle")) out.checkbox = parsePolyStyle(out, tempNode);
				else if(tempNode.getNodeName().equals("BalloonStyle")) parseBalloonStyle(out, tempNode);
				else if(tempNode.getNodeName().equals("ListStyle")) parseListStyle(out, tempNode);
			}
		}
		return out;
	}

	/** Parses a StyleMap element and collects its key/style pairs. */
	public static Tree parseStyleMap(Element2 root, Node node){
		Tree out = new Tree(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				//Pair
				if  (tempNode.getNodeName().equals("Pair")) {
					// Each Pair becomes a Link with its own id and is appended to entries even
					// when it has no children, in which case count, handle and handler keep
					// whatever the Link constructor set.
					Link pair = new Link(out);
					KmlParser.parseId(pair, tempNode);
					NodeList pairs = tempNode.getChildNodes();
					for (int p = 0; p < pairs.getLength(); p++){
						Node childNode = pairs.item(p);
						if (childNode.getNodeType() == Node.ELEMENT_NODE){
							if (childNode.getNodeName().equals("key")) {
								int modeValue = 0;
								// The key text is compared untrimmed, so " highlight " with spaces
								// matches neither case and ends up as 1, the same value as normal.
								switch(childNode.getTextContent()){
									case "normal":
										modeValue = 1;
									break;
									case "highlight":
										modeValue = 2;
									break;
								}
								if (modeValue == 0) modeValue = 1; //unknown keys count as normal
								pair.count = modeValue;
							} else if(childNode.getNodeName().equals("styleUrl")) pair.handle = childNode.getTextContent();
							else if(childNode.getNodeName().equals("Style")) pair.handler = parseStyle(pair, childNode);
						}
					}
					out.entries.add(pair);
				}
			}
		}
		return out;
	}

	/** Parses a TimeSpan element; its values are read but not stored. */
	public static Paragraph parseTimeSpan(Element2 root, Node node){
		Paragraph out = new Paragraph(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				if (tempNode.getNodeName().equals("begin")) tempNode.getTextContent();
				else if(tempNode.getNodeName().equals("end")) tempNode.getTextContent();
			}
		}
		return out;
	}

	/**
	 * Takes two vectors that will determine the discrete limits of interpolation the length/width of the arrays have to be the same, only one non-null value required between both arrays for interpolation.
	 * Function interpolates between two positions and returns a Double array with the values x, y & altitude.
	 * @param a an array that represents a starting position in space
	 * @param b an array that represents an ending position in space
	 * @param k the number of steps between the two positions
	 * @param n the step to compute, counted from the starting position
	 * @return an array that represents an interpolation between the parameter vectors
	 */
	public static Double[] interpolate(Double[] a, Double[] b, int k, int n){
		// Both arrays must hold exactly three slots, in whatever order the caller chooses;
		// parseTrack passes one point or one set of angles per call. A length other than three
		// throws a RuntimeException rather than a checked exception.
		if (a.length != 3 || b.length != 3) throw new RuntimeException("KmlParser.interpolate function arguments a & b must have a length  of 3.");
		Double x1 = a[0];
		Double y1 = a[1];
		Double z1 = a[2];
		Double x2 = b[0];
		Double y2 = b[1];
		Double z2 = b[2];
		Double resultX = null;
		Double resultY = null;
		Double resultZ = null;
		// Each axis walks from a toward b in k + 1 equal steps and returns step n. With a = 30, b
		// = 0 and k = 2, n = 1 gives 30 - 30 / 3 * 1 = 20 and n = 2 gives 10. When one side is
		// null the other is returned unchanged, and when both are null the slot stays null.
		// Because k + 1d is a double, k = -1 divides by zero and yields Infinity or NaN instead of
		// throwing.
		if (x1 != null || x2 != null) resultX = x1 == null?x2:x2 == null?x1:(x1 - (x1 - x2) / (k + 1d) * n);
		if (y1 != null || y2 != null) resultY = y1 == null?y2:y2 == null?y1:(y1 - (y1 - y2) / (k + 1d) * n);
		if (z1 != null || z2 != null) resultZ = z1 == null?z2:z2 == null?z1:(z1 - (z1 - z2) / (k + 1d) * n);
		return new Double[]{resultX, resultY, resultZ};
	}

	/** Parses a TimeStamp element; its value is read but not stored. */
	public static Marker parseTimeStamp(Element2 root, Node node){
		Marker out = new Marker(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				if (tempNode.getNodeName().equals("when")) tempNode.getTextContent();
			}
		}
		return out;
	}

	/**
	 * Parses a KML document, or the .kml entries of a KMZ archive, into the given document.
	 * @param root the document receiving the features and bounds
	 * @param stream the source data, used when no file is given or when the document is not compressed
	 * @param file the source file
	 */
	public static void parse(Document2 root, InputStream stream, File file) throws InvalidKmlException, IOException, ParserConfigurationException, SAXException{
		// strict selects the path: false parses the input as one XML document, while true treats
		// it as a zip archive and recurses on its .kml entries with a separate inner document.
		if (!root.strict){
			// A file is opened only when no stream is given; with both null, in is null and
			// DocumentBuilder.parse rejects it with an IllegalArgumentException.
			InputStream in = stream == null && file != null ? new FileInputStream(file) : stream;
			// The bounds are replaced before any geometry is read, because the geometry parsers
			// update root.settings in place and dereference it without a null check.
			root.settings = new Bounds(-90.0, 90.0, 180.0, -180.0);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//Keep the parser from loading external entities and DTDs
			String[] disabledFeatures = {"http://xml.org/sax/features/external-general-entities", "http://xml.org/sax/features/external-parameter-entities", "http://apache.org/xml/features/nonvalidating/load-external-dtd"};
			for (String feature: disabledFeatures){
				// Each feature is set in its own try, so a parser that does not support one of
				// them still receives the others and parsing goes on.
				try{ factory.setFeature(feature, false); }
				catch(ParserConfigurationException ex){ /* not supported by this parser */ }
			}
			// Secure processing is requested separately; if the factory rejects it, the exception
			// is swallowed and parsing continues without it.
			try{ factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true); }
			catch(ParserConfigurationException ex){ /* not supported by this parser */ }
			Document document = factory.newDocumentBuilder().parse(in);
			// normalize merges adjacent text nodes and removes empty ones throughout the tree
			// before any element is walked.
			document.getDocumentElement().normalize();
			Node kmlNode = document.getDocumentElement();
			// The check uses the qualified name, because the factory is not namespace aware, so a
			// root written with a prefix such as kml:kml is rejected as well.
			if (!kmlNode.getNodeName().equals("kml")) throw new InvalidKmlException("The first node of a KML file must be a \"<kml>\" node.");
			NodeList children = kmlNode.getChildNodes();
			for (int c = 0; c < children.getLength(); c++){
				Node tempNode = children.item(c);
				if (tempNode.getNodeType() == Node.ELEMENT_NODE){
					Component feature = null;
					// Top-level features get null as their parent element and are appended to
					// root.nodes in document order; child elements with other names are skipped
					// without error.
					if (tempNode.getNodeName().equals("Folder")) feature = parseFolder(root, null, tempNode);
					else if (tempNode.getNodeName().equals("Document")) feature = parseDocument(root, null, tempNode);
					else if (tempNode.getNodeName().equals("PhotoOverlay")) feature = parsePhotoOverlay(root, null, tempNode);
					else if (tempNode.getNodeName().equals("ScreenOverlay")) feature = parseScreenOverlay(null, tempNode);
					else if (tempNode.getNodeName().equals("GroundOverlay")) feature = parseGroundOverlay(root, null, tempNode);
					else if (tempNode.getNodeName().equals("Placemark")) feature = parsePlacemark(root, null, tempNode);
					else if (tempNode.getNodeName().equals("NetworkLink")) feature = parseNetworkLink(null, tempNode);
					else if (tempNode.getNodeName().equals("gx:Tour")) feature = parseTour(root, null, tempNode);
					if (feature != null) root.nodes.add(feature);
				}
			}
		}
		else {
			// Without a file the archive is read sequentially from the stream; entry names are
			// lowercased before the check, so ".KML" entries also match, and every other entry is
			// closed and skipped.
			if (file == null){
				GuardedZipInputStream zip = new GuardedZipInputStream(stream);
				ZipEntry entry = zip.getNextEntry();
				while (entry != null){
					if (!entry.getName().toLowerCase().endsWith(".kml")){
						zip.closeEntry();
						entry = zip.getNextEntry();
						continue;
					}
					//Only the first .kml entry of the stream is read
					Document2 inner = new Document2(false);
					// The zip stream itself is passed down as the input, and with file null the
					// inner call reads from it directly; the inner document's nodes and settings
					// then replace root's.
					parse(inner, zip, null);
					root.nodes = inner.nodes;
					root.settings = inner.settings;
					zip.closeEntry();
					break;
				}
				zip.autoClose = true;
				zip.close();
				return;
			}
			// With a file, every entry whose name ends in ".kml", compared case-sensitively, is
			// parsed, and each one replaces root's nodes and settings, so the last matching entry
			// in the archive's order is the one kept. An archive with no matching entry leaves
			// root unchanged.
			ZipFile zipFile = new ZipFile(file);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()){
				ZipEntry entry = entries.nextElement();
				if (entry.getName().endsWith(".kml")){
					Document2 inner = new Document2(false);
					// file is passed along, but the entry stream is non-null, so the inner call
					// reads the entry rather than reopening the archive file.
					parse(inner, zipFile.getInputStream(entry), file);
					root.nodes = inner.nodes;
					root.settings = inner.settings;
				}
			}
			zipFile.close();
		}
	}

	/**
	 * Parses vec2 data (x, y, xunits and yunits attributes) from a KML element node.
	 * @param root the parent element of the vector
	 * @param node the KML element node with the vec2 attributes on it
	 * @return Return a vec2 object
	 */
	public static Scale parseVec2(Element2 root, Node node){
		// Each attribute is optional; a missing one leaves its field as the Scale constructor set
		// it, while a present but non-numeric x or y sets the field to null after logging.
		Scale vec = new Scale(root);
		Node xNode = node.getAttributes().getNamedItem("x");
		if (xNode != null){
			Double x;
			try{ x = Double.parseDouble(xNode.getNodeValue()); }
			catch(NumberFormatException ex){
				ex.printStackTrace();
				x = null;
			}
			vec.x = x;
		}
		Node yNode = node.getAttributes().getNamedItem("y");
		if (yNode != null){
			Double y = null;
			try{ y = Double.parseDouble(yNode.getNodeValue()); }
			catch(NumberFormatException ex){ ex.printStackTrace(); }
			vec.y = y;
		}
		Node xUnitsNode = node.getAttributes().getNamedItem("xunits");
		// xunits and yunits are looked up through EnumLookups.parseInsetType with the raw
		// attribute value.
		if (xUnitsNode != null) vec.xUnits = EnumLookups.parseInsetType(xUnitsNode.getNodeValue());
		Node yUnitsNode = node.getAttributes().getNamedItem("yunits");
		if (yUnitsNode != null) vec.yUnits = EnumLookups.parseInsetType(yUnitsNode.getNodeValue());
		return vec;
	}

	/**
	 * Parses the time span, time stamp and viewer option children of a view.
	 * @param root the view receiving the values
	 * @param node the DOM node of the child element
	 * @return true if the node was a time or viewer options element
	 */
	public static boolean parseTimeOrViewerOptions(Frame root, Node node){
		// TimeSpan and TimeStamp, with or without the gx prefix, are parsed with the view as
		// parent but not assigned; the method returns true for them so the caller skips its own
		// chain.
		if (node.getNodeName().equals("TimeSpan") || node.getNodeName().equals("gx:TimeSpan")) parseTimeSpan(root, node);
		else if (node.getNodeName().equals("TimeStamp") || node.getNodeName().equals("gx:TimeStamp")) parseTimeStamp(root, node);
		else if (node.getNodeName().equals("gx:ViewerOptions")){
			for (int c = 0; c < node.getChildNodes().getLength(); c++){
				Node option = node.getChildNodes().item(c);
				// Only gx:option elements carrying both a name and an enabled attribute are read.
				// enabled goes through parseBoolean on the attribute node, whose text content is
				// the attribute value, and the result is dropped.
				if (option.getNodeType() == Node.ELEMENT_NODE && option.getNodeName().equals("gx:option")){
					NamedNodeMap attribs = option.getAttributes();
					if (attribs != null){
						Node nameNode = attribs.getNamedItem("name");
						Node enabledNode = attribs.getNamedItem("enabled");
						if (nameNode != null && enabledNode != null) parseBoolean(enabledNode);
					}
				}
			}
		}
		else return false;
		return true;
	}

	/**
	 * Reads the id attribute of a KML element, if any.
	 * @param external the object receiving the id
	 * @param node the DOM element to be parsed
	 */
	public static void parseId(Element2 external, Node node){
		// getAttributes returns null for nodes that are not elements, hence the check. A node
		// without an id leaves label untouched, which is what allows parseTargetId to overwrite it
		// afterwards.
		NamedNodeMap attribs = node.getAttributes();
		if (attribs != null){
			Node idNode = attribs.getNamedItem("id");
			if (idNode != null) external.label = idNode.getNodeValue();
		}
	}

	/** Parses a BalloonStyle element; its values are read but not stored. */
	public static Rule parseBalloonStyle(Element2 root, Node node){
		Rule out = new Rule(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// The colors and text are read and dropped, and displayMode is trimmed and matched
				// against two values, neither of which stores anything.
				if (tempNode.getNodeName().equals("bgColor")) tempNode.getTextContent().trim();
				else if(tempNode.getNodeName().equals("textColor")) tempNode.getTextContent().trim();
				else if(tempNode.getNodeName().equals("text")) tempNode.getTextContent();
				else if(tempNode.getNodeName().equals("displayMode")) {
					switch(tempNode.getTextContent().trim()){
						case "default":
						break;
						case "hide":
						break;
					}
				}
			}
		}
		return out;
	}

	/** Reads the targetId attribute of an element named in an Update, if any. */
	public static void parseTargetId(Element2 external, Node node){
		// Writes into the same label field as parseId. parseAnimatedUpdate calls it after the
		// element's own parser, so a targetId replaces any id, while an element without targetId
		// keeps its id.
		NamedNodeMap attribs = node.getAttributes();
		if (attribs != null){
			Node idNode = attribs.getNamedItem("targetId");
			if (idNode != null) external.label = idNode.getNodeValue();
		}
	}

	/** Reads "1"/"true" as true and "0"/"false" as false; anything else gives null. */
	public static Boolean parseBoolean(Node node){
		// The text is compared exactly and untrimmed, so "TRUE", " 1" or "yes" all give null;
		// every caller that stores the result must accept null.
		return node.getTextContent().equals("1")?Boolean.TRUE:
			node.getTextContent().equals("0")?Boolean.FALSE:
			node.getTextContent().equals("true")?Boolean.TRUE:
			node.getTextContent().equals("false")?Boolean.FALSE:null;
	}

	/** Parses a Camera element; its values are read but not stored. */
	public static Window2 parseCamera(Element2 root, Node node){
		Window2 out = new Window2(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// Same layout as parseLookAt: time and viewer options are claimed first, then the
				// six camera values and the altitude mode are read and dropped.
				if (!parseTimeOrViewerOptions(out, tempNode)){
					if (tempNode.getNodeName().equals("longitude")) parseDouble(tempNode);
					else if(tempNode.getNodeName().equals("latitude")) parseDouble(tempNode);
					else if(tempNode.getNodeName().equals("altitude")) parseDouble(tempNode);
					else if(tempNode.getNodeName().equals("heading")) parseDouble(tempNode);
					else if(tempNode.getNodeName().equals("tilt")) parseDouble(tempNode);
					else if(tempNode.getNodeName().equals("roll")) parseDouble(tempNode);
					else if(tempNode.getNodeName().equals("altitudeMode") || tempNode.getNodeName().equals("gx:altitudeMode")) EnumLookups.parseAltitudeMode(tempNode.getTextContent());
				}
			}
		}
		return out;
	}

	/**
	 * Parses the values shared by all color styles (color and colorMode).
	 * @param root the style receiving the values
	 * @param node the DOM node of the child element
	 * @return true if the node was one of the shared color style values
	 */
	public static boolean parseColorStyle(TextElement root, Node node){
		// color keeps the untrimmed text in root.text. colorMode is matched against two values but
		// stores nothing, and the method returns true for it even when the value is unknown, so
		// the caller never looks at the node again.
		if (node.getNodeName().equals("color")) root.text = node.getTextContent();
		else if (node.getNodeName().equals("colorMode")) {
			switch(node.getTextContent().trim()){
				case "normal":
				break;
				case "random":
				break;
			}
		}
		else return false;
		return true;
	}

	/** Parses a Document element with its features and schemas. */
	public static Form parseDocument(Document2 root, Element2 self, Node node){
		Form out = new Form(self);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			// Feature values are claimed first, so only unclaimed elements reach the dispatch
			// below; a child Document or Folder recurses with this Form as its parent element.
			if (tempNode.getNodeType() == Node.ELEMENT_NODE && !parseFeature(out, tempNode)){
				Component feature = null;
				Row schema = null;
				if (tempNode.getNodeName().equals("gx:Tour")) feature = parseTour(root, out, tempNode);
				else if (tempNode.getNodeName().equals("NetworkLink")) feature = parseNetworkLink(out, tempNode);
				else if (tempNode.getNodeName().equals("Placemark")) feature = parsePlacemark(root, out, tempNode);
				else if (tempNode.getNodeName().equals("PhotoOverlay")) feature = parsePhotoOverlay(root, out, tempNode);
				else if (tempNode.getNodeName().equals("ScreenOverlay")) feature = parseScreenOverlay(out, tempNode);
				else if (tempNode.getNodeName().equals("GroundOverlay")) feature = parseGroundOverlay(root, out, tempNode);
				else if (tempNode.getNodeName().equals("Folder")) feature = parseFolder(root, out, tempNode);
				else if (tempNode.getNodeName().equals("Document")) feature = parseDocument(root, out, tempNode);
				else if (tempNode.getNodeName().equals("Schema")) {
					// A Schema becomes a Row under the Form with one Cursor2 per SimpleField child
					// appended to cells in document order; the id, name, type and displayName
					// texts are read but not written to the Row or its fields.
					schema = new Row(out);
					NamedNodeMap attribs = tempNode.getAttributes();
					if (attribs != null){
						Node idNode = attribs.getNamedItem("id");
						Node nameNode = attribs.getNamedItem("name");
						if (idNode != null) idNode.getNodeValue();
						if (nameNode != null) nameNode.getNodeValue();
					}
					NodeList fieldNodes = tempNode.getChildNodes();
					for (int f = 0; f < fieldNodes.getLength(); f++){
						Node fieldNode = fieldNodes.item(f);
						if (fieldNode.getNodeType() == Node.ELEMENT_NODE && fieldNode.getNodeName().equals("SimpleField")){
							Cursor2 field = new Cursor2(schema);
							NamedNodeMap fieldAttribs = fieldNode.getAttributes();
							if (fieldAttribs != null){
								Node typeNode = fieldAttribs.getNamedItem("type");
								Node nameNode = fieldAttribs.getNamedItem("name");
								if (typeNode != null) typeNode.getNodeValue();
								if (nameNode != null) nameNode.getNodeValue();
							}
							NodeList fieldChildren = fieldNode.getChildNodes();
							for (int d = 0; d < fieldChildren.getLength(); d++){
								Node displayNode = fieldChildren.item(d);
								if (displayNode.getNodeType() == Node.ELEMENT_NODE && displayNode.getNodeName().equals("displayName")) displayNode.getTextContent();
							}
							schema.cells.add(field);
						}
					}
				}
				// A child matches at most one branch, so at most one of feature and schema is
				// non-null; an unknown child leaves both null and adds nothing.
				if (feature != null) out.children.add(feature);
				if (schema != null) out.slots.add(schema);
			}
		}
		return out;
	}

	/** Reads the text of a node as a Double, or null if it is not a number. */
	public static Double parseDouble(Node node){
		// Double.parseDouble ignores leading and trailing whitespace, so " 2.5 " gives 2.5, unlike
		// parseInteger; an empty element or other non-number gives null after a printed stack
		// trace.
		Double value;
		try{ value = Double.parseDouble(node.getTextContent()); }
		catch(NumberFormatException ex){
			ex.printStackTrace();
			value = null;
		}
		return value;
	}

	/** Parses an ExtendedData or Metadata element; unknown child elements are kept as DOM nodes. */
	public static Parser parseExtendedData(Element2 root, Node node){
		// Unlike most parsers here it reads no id attribute. Data and SchemaData are converted
		// below, and every other child element is kept as a raw DOM node in domNodes, so content
		// from other namespaces survives unparsed.
		Parser out = new Parser(root);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				if (tempNode.getNodeName().equals("Data")){
					Reference entry = new Reference(out);
					NodeList dataNodes = tempNode.getChildNodes();
					for (int d = 0; d < dataNodes.getLength(); d++){
						Node dataNode = dataNodes.item(d);
						if (dataNode.getNodeType() == Node.ELEMENT_NODE){
							// The name attribute is read from the Data element itself, once per
							// element child, so key is set only when Data has at least one element
							// child; a Data holding only text leaves key unset.
							NamedNodeMap attribs = tempNode.getAttributes();
							if (attribs != null){
								Node nameNode = attribs.getNamedItem("name");
								if (nameNode != null) entry.key = nameNode.getNodeValue();
							}
							if (dataNode.getNodeName().equals("displayName")) dataNode.getTextContent();
							else if (dataNode.getNodeName().equals("value")) entry.value = dataNode.getTextContent();
						}
					}
					out.refs.add(entry);
				}
				else if (tempNode.getNodeName().equals("SchemaData")){
					// SchemaData becomes a Batch under the Parser with one Item per SimpleData
					// child in views; the schemaUrl and the SimpleData names and texts are read
					// but not written to these objects.
					Batch schemaData = new Batch(out);
					NodeList dataNodes = tempNode.getChildNodes();
					for (int d = 0; d < dataNodes.getLength(); d++){
						Node dataNode = dataNodes.item(d);
						if (dataNode.getNodeType() == Node.ELEMENT_NODE){
							NamedNodeMap attribs = tempNode.getAttributes();
							if (attribs != null){
								Node urlNode = attribs.getNamedItem("schemaUrl");
								if (urlNode != null) urlNode.getNodeValue();
							}
							if (dataNode.getNodeName().equals("SimpleData")){
								Item simpleData = new Item(schemaData);
								NamedNodeMap dataAttribs = dataNode.getAttributes();
								if (dataAttribs != null){
									Node nameNode = dataAttribs.getNamedItem("name");
									if (nameNode != null) nameNode.getNodeValue();
								}
								dataNode.getTextContent();
								schemaData.views.add(simpleData);
							}
						}
					}
					out.batches.add(schemaData);
				}
				else out.domNodes.add(tempNode);
			}
		}
		return out;
	}

	/**
	 * Parses the values shared by all features.
	 * @param root the feature receiving the values
	 * @param node the DOM node of the child element
	 * @return true if the node was one of the shared feature values
	 */
	public static boolean parseFeature(Component root, Node node){
		// Returns true for every name in the chain, including those whose values are dropped, so
		// callers never see them. visibility goes to flag and may be null, name and description go
		// untrimmed to name and tooltip, and styleUrl to url. Style and StyleMap children
		// accumulate in parts in document order, while a later Metadata or ExtendedData replaces
		// the earlier parser.
		if (node.getNodeName().equals("name")) root.name = node.getTextContent();
		else if (node.getNodeName().equals("visibility")) root.flag = parseBoolean(node);
		else if (node.getNodeName().equals("open")) parseBoolean(node);
		else if (node.getNodeName().equals("atom:author")){
			NodeList authorNodes = node.getChildNodes();
			for (int a = 0; a < authorNodes.getLength(); a++){
				Node authorNode = authorNodes.item(a);
				if (authorNode.getNodeName().equals("atom:name")) authorNode.getTextContent();
				else if (authorNode.getNodeName().equals("atom:link")) authorNode.getTextContent();
			}
		}
		else if (node.getNodeName().equals("atom:link")) node.getNodeValue();
		else if (node.getNodeName().equals("address")) node.getTextContent();
		else if (node.getNodeName().equals("xal:AddressDetails")) { /* accepted but not read */ }
		else if (node.getNodeName().equals("phoneNumber")) node.getTextContent();
		else if (node.getNodeName().equals("Snippet")){
			// The Snippet text becomes the color of a new Style under the feature, and a later
			// Snippet replaces the earlier one; maxLines is parsed only to log a non-number.
			Style snippet = new Style(root);
			snippet.color = node.getTextContent();
			Node maxLinesNode = node.getAttributes().getNamedItem("maxLines");
			if (maxLinesNode != null){
				try{ Integer.parseInt(maxLinesNode.getNodeValue()); }
				catch(NumberFormatException ex){ ex.printStackTrace(); }
			}
			root.style = snippet;
		}
		else if (node.getNodeName().equals("description")) root.tooltip = node.getTextContent();
		else if (node.getNodeName().equals("TimeSpan") || node.getNodeName().equals("gx:TimeSpan")) parseTimeSpan(root, node);
		else if (node.getNodeName().equals("TimeStamp") || node.getNodeName().equals("gx:TimeStamp")) parseTimeStamp(root, node);
		else if (node.getNodeName().equals("Camera")) parseCamera(root, node);
		else if (node.getNodeName().equals("LookAt")) parseLookAt(root, node);
		else if (node.getNodeName().equals("styleUrl")) root.url = node.getTextContent();
		else if (node.getNodeName().equals("Style")) root.parts.add(parseStyle(root, node));
		else if (node.getNodeName().equals("StyleMap")) root.parts.add(parseStyleMap(root, node));
		else if (node.getNodeName().equals("Region")) parseRegion(root, node);
		else if (node.getNodeName().equals("Metadata")) root.parser = parseExtendedData(root, node);
		else if (node.getNodeName().equals("ExtendedData")) root.parser = parseExtendedData(root, node);
		else return false;
		return true;
	}

	/** Parses a Folder element with its features. */
	public static Section parseFolder(Document2 root, Element2 self, Node node){
		Section out = new Section(self);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			// Same dispatch as parseDocument without the Schema branch: feature values are claimed
			// first and each recognised child feature is appended to children with this Section as
			// parent.
			if (tempNode.getNodeType() == Node.ELEMENT_NODE && !parseFeature(out, tempNode)){
				Component feature = null;
				if (tempNode.getNodeName().equals("gx:Tour")) feature = parseTour(root, out, tempNode);
				else if (tempNode.getNodeName().equals("NetworkLink")) feature = parseNetworkLink(out, tempNode);
				else if (tempNode.getNodeName().equals("Placemark")) feature = parsePlacemark(root, out, tempNode);
				else if (tempNode.getNodeName().equals("PhotoOverlay")) feature = parsePhotoOverlay(root, out, tempNode);
				else if (tempNode.getNodeName().equals("ScreenOverlay")) feature = parseScreenOverlay(out, tempNode);
				else if (tempNode.getNodeName().equals("GroundOverlay")) feature = parseGroundOverlay(root, out, tempNode);
				else if (tempNode.getNodeName().equals("Folder")) feature = parseFolder(root, out, tempNode);
				else if (tempNode.getNodeName().equals("Document")) feature = parseDocument(root, out, tempNode);
				if (feature != null) out.children.add(feature);
			}
		}
		return out;
	}

	/** Parses a GroundOverlay element and widens the document bounds by its LatLonBox and LatLonQuad. */
	public static Input parseGroundOverlay(Document2 root, Element2 self, Node node){
		Input out = new Input(self);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			// Three stages share one condition: feature values, then overlay values, then the
			// names below. The && short-circuits, so a node claimed by an earlier stage is not
			// looked at again.
			if (tempNode.getNodeType() == Node.ELEMENT_NODE && !parseFeature(out, tempNode) && !parseStyleCommon(out, tempNode)){
				if (tempNode.getNodeName().equals("altitude")) parseDouble(tempNode);
				else if (tempNode.getNodeName().equals("altitudeMode") || tempNode.getNodeName().equals("gx:altitudeMode")) EnumLookups.parseAltitudeMode(tempNode.getTextContent());
				else if (tempNode.getNodeName().equals("LatLonBox")) out.bounds = parseLatLonBox(out, tempNode);
				else if (tempNode.getNodeName().equals("gx:LatLonQuad")) out.unit = parseLatLonQuad(out, tempNode);
			}
		}
		//Update the bounding box values if applicable
		if (out.bounds != null){
			try{
				Bounds b = root.settings;
				// The box is fed to the bounds as two points: north paired with west, then south
				// paired with east, each through the same rule as geometry tuples, with the first
				// value compared against east and west and the second against north and south.
				// With north 50, south 40, east 20 and west 10 this offers 50 and 40 to east and
				// west and 10 and 20 to north and south.
				Double north = out.bounds.x;
				Double west = out.bounds.height;
				if (north != null && west != null){
					if (b.east == null || north < b.east) b.east = north;
					if (b.west == null || north > b.west) b.west = north;
					if (b.north == null || west < b.north) b.north = west;
					if (b.south == null || west > b.south) b.south = west;
				}
				// A missing edge skips only the pair it belongs to; the other pair still widens
				// the bounds.
				Double south = out.bounds.y;
				Double east = out.bounds.width;
				if (south != null && east != null){
					if (b.east == null || south < b.east) b.east = south;
					if (b.west == null || south > b.west) b.west = south;
					if (b.north == null || east < b.north) b.north = east;
					if (b.south == null || east > b.south) b.south = east;
				}
			}
			catch(NumberFormatException ex){ ex.printStackTrace(); }
		}
		if (out.unit != null){
			// items is never null here, because parseLatLonQuad starts it as an empty list; when
			// the quad did not hold exactly four tuples the loop runs zero times. Each corner's y
			// is compared against east and west and its x against north and south.
			for (Point2 corner: out.unit.items){
				try{
					Bounds b = root.settings;
					Double tempLatitude = corner.y;
					Double tempLongitude = corner.x;
					if (tempLatitude != null && tempLongitude != null){
						if (b.east == null || tempLatitude < b.east) b.east = tempLatitude;
						if (b.west == null || tempLatitude > b.west) b.west = tempLatitude;
						if (b.north == null || tempLongitude < b.north) b.north = tempLongitude;
						if (b.south == null || tempLongitude > b.south) b.south = tempLongitude;
					}
				}
				catch(NumberFormatException ex){ ex.printStackTrace(); }
			}
		}
		return out;
	}

	/** Parses a gx:AnimatedUpdate element with the Change, Create and Delete operations of its Update. */
	public static ImageLayer parseAnimatedUpdate(Document2 root, Element2 self, Node node){
		ImageLayer out = new ImageLayer(self);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// The duration and delay values are read and dropped; only Update children produce
				// objects.
				if (tempNode.getNodeName().equals("gx:duration")) parseDouble(tempNode);
				else if (tempNode.getNodeName().equals("gx:delayedStart")) parseDouble(tempNode);
				else if (tempNode.getNodeName().equals("Update")){
					// An Update may hold any number of Change, Create and Delete blocks; each
					// becomes one entry in update.values, in document order.
					Bag update = new Bag(out);
					KmlParser.parseId(update, tempNode);
					NodeList updateNodes = tempNode.getChildNodes();
					for (int u = 0; u < updateNodes.getLength(); u++){
						Node updateNode = updateNodes.item(u);
						if (updateNode.getNodeType() == Node.ELEMENT_NODE){
							if (updateNode.getNodeName().equals("targetHref")) updateNode.getTextContent();
							else if (updateNode.getNodeName().equals("Change")){
								Index change = new Index(update);
								NodeList changeNodes = updateNode.getChildNodes();
								for (int ch = 0; ch < changeNodes.getLength(); ch++){
									Node changeNode = changeNodes.item(ch);
									if (changeNode.getNodeType() == Node.ELEMENT_NODE){
										// Targets are parsed with a null parent element, but
										// geometry targets still widen root.settings, so
										// coordinates inside an update count toward the document
										// bounds. A nested gx:AnimatedUpdate recurses into this
										// method.
										Element2 target = null;
										if (changeNode.getNodeName().equals("gx:Tour")) target = parseTour(root, null, changeNode);
										else if (changeNode.getNodeName().equals("NetworkLink")) target = parseNetworkLink(null, changeNode);
										else if (changeNode.getNodeName().equals("Placemark")) target = parsePlacemark(root, null, changeNode);
										else if (changeNode.getNodeName().equals("PhotoOverlay")) target = parsePhotoOverlay(root, null, changeNode);
										else if (changeNode.getNodeName().equals("ScreenOverlay")) target = parseScreenOverlay(null, changeNode);
										else if (changeNode.getNodeName().equals("GroundOverlay")) target = parseGroundOverlay(root, null, changeNode);
										else if (changeNode.getNodeName().equals("Folder")) target = parseFolder(root, null, changeNode);
										else if (changeNode.getNodeName().equals("Document")) target = parseDocument(root, null, changeNode);
										else if (changeNode.getNodeName().equals("Point")) target = parsePoint(root, null, changeNode);
										else if (changeNode.getNodeName().equals("LineString")) target = parseLineString(root, null, changeNode);
										else if (changeNode.getNodeName().equals("LinearRing")) target = parseLinearRing(root, null, changeNode);
										else if (changeNode.getNodeName().equals("Polygon")) target = parsePolygon(root, null, changeNode);
										else if (changeNode.getNodeName().equals("MultiGeometry")) target = parseMultiGeometry(root, null, changeNode);
										else if (changeNode.getNodeName().equals("Model")) target = parseModel(null, changeNode);
										else if (changeNode.getNodeName().equals("gx:Track")) target = parseTrack(root, null, changeNode);
										else if (changeNode.getNodeName().equals("gx:MultiTrack")) target = parseMultiTrack(root, null, changeNode);
										else if (changeNode.getNodeName().equals("Link")) target = parseLink(null, changeNode);
										else if (changeNode.getNodeName().equals("Icon")) target = parseLink(null, changeNode);
										else if (changeNode.getNodeName().equals("Orientation")) target = parseOrientation(null, changeNode);
										else if (changeNode.getNodeName().equals("Location")) target = parseLocation(null, changeNode);
										else if (changeNode.getNodeName().equals("Scale")) target = parseScale(null, changeNode);
										else if (changeNode.getNodeName().equals("Style")) target = parseStyle(null, changeNode);
										else if (changeNode.getNodeName().equals("StyleMap")) target = parseStyleMap(null, changeNode);
										else if (changeNode.getNodeName().equals("TimeSpan")) target = parseTimeSpan(null, changeNode);
										else if (changeNode.getNodeName().equals("TimeStamp")) target = parseTimeStamp(null, changeNode);
										else if (changeNode.getNodeName().equals("Camera")) target = parseCamera(null, changeNode);
										else if (changeNode.getNodeName().equals("LookAt")) target = parseLookAt(null, changeNode);
										else if (changeNode.getNodeName().equals("Region")) target = parseRegion(null, changeNode);
										else if (changeNode.getNodeName().equals("Lod")) target = parseLod(null, changeNode);
										else if (changeNode.getNodeName().equals("LatLonBox")) target = parseLatLonBox(null, changeNode);
										else if (changeNode.getNodeName().equals("LatLonAltBox")) target = parseLatLonAltBox(null, changeNode);
										else if (changeNode.getNodeName().equals("gx:LatLonQuad")) target = parseLatLonQuad(null, changeNode);
										else if (changeNode.getNodeName().equals("BalloonStyle")) target = parseBalloonStyle(null, changeNode);
										else if (changeNode.getNodeName().equals("ListStyle")) target = parseListStyle(null, changeNode);
										else if (changeNode.getNodeName().equals("LineStyle")) target = parseLineStyle(null, changeNode);
										else if (changeNode.getNodeName().equals("PolyStyle")) target = parsePolyStyle(null, changeNode);
										else if (changeNode.getNodeName().equals("IconStyle")) target = parseIconStyle(null, changeNode);
										else if (changeNode.getNodeName().equals("LabelStyle")) target = parseLabelStyle(null, changeNode);
										else if (changeNode.getNodeName().equals("gx:AnimatedUpdate")) target = parseAnimatedUpdate(root, null, changeNode);
										else if (changeNode.getNodeName().equals("gx:FlyTo")) target = parseFlyTo(null, changeNode);
										else if (changeNode.getNodeName().equals("gx:SoundCue")) target = parseSoundCue(null, changeNode);
										else if (changeNode.getNodeName().equals("gx:TourControl")) target = parseTourControl(null, changeNode);
										else if (changeNode.getNodeName().equals("gx:Wait")) target = parseWait(null, changeNode);
										else if (changeNode.getNodeName().equals("gx:Playlist")) target = parsePlaylist(root, null, changeNode);
										// Change keeps a target only when a branch matched;
										// targetId is applied after the element's own parser so it
										// overrides any id attribute.
										if (target != null){
											parseTargetId(target, changeNode);
											change.items.add(target);
										}
									}
								}
								update.values.add(change);
							}
							else if (updateNode.getNodeName().equals("Create")){
								Registry create = new Registry(update);
								NodeList createNodes = updateNode.getChildNodes();
								for (int cr = 0; cr < createNodes.getLength(); cr++){
									Node createNode = createNodes.item(cr);
									if (createNode.getNodeType() == Node.ELEMENT_NODE){
										Element2 target = null;
										if (createNode.getNodeName().equals("gx:Tour")) target = parseTour(root, null, createNode);
										else if (createNode.getNodeName().equals("NetworkLink")) target = parseNetworkLink(null, createNode);
										else if (createNode.getNodeName().equals("Placemark")) target = parsePlacemark(root, null, createNode);
										else if (createNode.getNodeName().equals("PhotoOverlay")) target = parsePhotoOverlay(root, null, createNode);
										else if (createNode.getNodeName().equals("ScreenOverlay")) target = parseScreenOverlay(null, createNode);
										else if (createNode.getNodeName().equals("GroundOverlay")) target = parseGroundOverlay(root, null, createNode);
										else if (createNode.getNodeName().equals("Folder")) target = parseFolder(root, null, createNode);
										else if (createNode.getNodeName().equals("Document")) target = parseDocument(root, null, createNode);
										else if (createNode.getNodeName().equals("Point")) target = parsePoint(root, null, createNode);
										else if (createNode.getNodeName().equals("LineString")) target = parseLineString(root, null, createNode);
										else if (createNode.getNodeName().equals("LinearRing")) target = parseLinearRing(root, null, createNode);
										else if (createNode.getNodeName().equals("Polygon")) target = parsePolygon(root, null, createNode);
										else if (createNode.getNodeName().equals("MultiGeometry")) target = parseMultiGeometry(root, null, createNode);
										else if (createNode.getNodeName().equals("Model")) target = parseModel(null, createNode);
										else if (createNode.getNodeName().equals("gx:Track")) target = parseTrack(root, null, createNode);
										else if (createNode.getNodeName().equals("gx:MultiTrack")) target = parseMultiTrack(root, null, createNode);
										else if (createNode.getNodeName().equals("Link")) target = parseLink(null, createNode);
										else if (createNode.getNodeName().equals("Icon")) target = parseLink(null, createNode);
										else if (createNode.getNodeName().equals("Orientation")) target = parseOrientation(null, createNode);
										else if (createNode.getNodeName().equals("Location")) target = parseLocation(null, createNode);
										else if (createNode.getNodeName().equals("Scale")) target = parseScale(null, createNode);
										else if (createNode.getNodeName().equals("Style")) target = parseStyle(null, createNode);
										else if (createNode.getNodeName().equals("StyleMap")) target = parseStyleMap(null, createNode);
										else if (createNode.getNodeName().equals("TimeSpan")) target = parseTimeSpan(null, createNode);
										else if (createNode.getNodeName().equals("TimeStamp")) target = parseTimeStamp(null, createNode);
										else if (createNode.getNodeName().equals("Camera")) target = parseCamera(null, createNode);
										else if (createNode.getNodeName().equals("LookAt")) target = parseLookAt(null, createNode);
										else if (createNode.getNodeName().equals("Region")) target = parseRegion(null, createNode);
										else if (createNode.getNodeName().equals("Lod")) target = parseLod(null, createNode);
										else if (createNode.getNodeName().equals("LatLonBox")) target = parseLatLonBox(null, createNode);
										else if (createNode.getNodeName().equals("LatLonAltBox")) target = parseLatLonAltBox(null, createNode);
										else if (createNode.getNodeName().equals("gx:LatLonQuad")) target = parseLatLonQuad(null, createNode);
										else if (createNode.getNodeName().equals("BalloonStyle")) target = parseBalloonStyle(null, createNode);
										else if (createNode.getNodeName().equals("ListStyle")) target = parseListStyle(null, createNode);
										else if (createNode.getNodeName().equals("LineStyle")) target = parseLineStyle(null, createNode);
										else if (createNode.getNodeName().equals("PolyStyle")) target = parsePolyStyle(null, createNode);
										else if (createNode.getNodeName().equals("IconStyle")) target = parseIconStyle(null, createNode);
										else if (createNode.getNodeName().equals("LabelStyle")) target = parseLabelStyle(null, createNode);
										else if (createNode.getNodeName().equals("gx:AnimatedUpdate")) target = parseAnimatedUpdate(root, null, createNode);
										else if (createNode.getNodeName().equals("gx:FlyTo")) target = parseFlyTo(null, createNode);
										else if (createNode.getNodeName().equals("gx:SoundCue")) target = parseSoundCue(null, createNode);
										else if (createNode.getNodeName().equals("gx:TourControl")) target = parseTourControl(null, createNode);
										else if (createNode.getNodeName().equals("gx:Wait")) target = parseWait(null, createNode);
										else if (createNode.getNodeName().equals("gx:Playlist")) target = parsePlaylist(root, null, createNode);
										// Create appends the target even when no branch matched,
										// so create.items can hold null entries for unknown
										// elements.
										if (target != null) parseTargetId(target, createNode);
										create.items.add(target);
									}
								}
								update.values.add(create);
							}
							else if (updateNode.getNodeName().equals("Delete")){
								Catalog delete = new Catalog(update);
								NodeList deleteNodes = updateNode.getChildNodes();
								for (int d = 0; d < deleteNodes.getLength(); d++){
									Node deleteNode = deleteNodes.item(d);
									if (deleteNode.getNodeType() == Node.ELEMENT_NODE){
										Component feature = null;
										// Delete recognises only Placemark, ScreenOverlay,
										// GroundOverlay, Folder and Document, each parsed in full
										// as in a normal tree walk.
										if (deleteNode.getNodeName().equals("Placemark")) feature = parsePlacemark(root, null, deleteNode);
										else if (deleteNode.getNodeName().equals("ScreenOverlay")) feature = parseScreenOverlay(null, deleteNode);
										else if (deleteNode.getNodeName().equals("GroundOverlay")) feature = parseGroundOverlay(root, null, deleteNode);
										else if (deleteNode.getNodeName().equals("Folder")) feature = parseFolder(root, null, deleteNode);
										else if (deleteNode.getNodeName().equals("Document")) feature = parseDocument(root, null, deleteNode);
										if (feature != null) parseTargetId(feature, deleteNode);
										// As in Create, an unrecognised child still appends null
										// to delete.items.
										delete.items.add(feature);
									}
								}
								update.values.add(delete);
							}
						}
					}
				}
			}
		}
		return out;
	}

	/** Parses a gx:FlyTo element with its Camera or LookAt. */
	public static LineLayer parseFlyTo(Element2 root, Node node){
		LineLayer out = new LineLayer(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// The duration and flyToMode are read and dropped; flyToMode is compared
				// untrimmed. Camera and LookAt are parsed with the LineLayer as their parent
				// element.
				if (tempNode.getNodeName().equals("gx:duration")) parseDouble(tempNode);
				else if (tempNode.getNodeName().equals("gx:flyToMode")) {
					switch(tempNode.getTextContent()){
						case "smooth":
						break;
						case "bounce":
						break;
					}
				}
				else if (tempNode.getNodeName().equals("Camera")) parseCamera(out, tempNode);
				else if (tempNode.getNodeName().equals("LookAt")) parseLookAt(out, tempNode);
			}
		}
		return out;
	}

	/** Parses a gx:LatLonQuad element; the corners are kept only if its coordinates child holds exactly four coordinates. */
	public static ItemGroup parseLatLonQuad(Element2 root, Node node){
		ItemGroup out = new ItemGroup(root);
		// items starts as an empty list so callers such as parseGroundOverlay can loop over it
		// without a null check when the coordinates are missing or malformed.
		out.items = new ArrayList<>();
		KmlParser.parseId(out, node);
		// The first child named <coordinates> is examined, so whitespace or a comment before
		// it is skipped.
		Node coordNode = null;
		for (int c = 0; c < node.getChildNodes().getLength(); c++){
			if (node.getChildNodes().item(c).getNodeName().equals("coordinates")){
				coordNode = node.getChildNodes().item(c);
				break;
			}
		}
		if (coordNode != null){
			// The text is trimmed and split on runs of whitespace; each of the four tuples is
			// handed to Point2.parse in written order, so the corners keep the order of the
			// markup.
			String[] cornerStrs = coordNode.getTextContent().trim().split("\\s+");
			// Exactly four tuples are required. Three or five leave no corners.
			if (cornerStrs.length == 4){
				ArrayList<Point2> corners = new ArrayList<>();
				corners.add(Point2.parse(cornerStrs[0]));
				corners.add(Point2.parse(cornerStrs[1]));
				corners.add(Point2.parse(cornerStrs[2]));
				corners.add(Point2.parse(cornerStrs[3]));
				out.items = corners;
			}
		}
		return out;
	}

	/** Parses a gx:MultiTrack element and collects its tracks. */
	public static LayerGroup parseMultiTrack(Document2 root, Element2 self, Node node){
		LayerGroup out = new LayerGroup(self);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				if (tempNode.getNodeName().equals("altitudeMode") || tempNode.getNodeName().equals("gx:altitudeMode")) EnumLookups.parseAltitudeMode(tempNode.getTextContent());
				else if (tempNode.getNodeName().equals("gx:interpolate")) parseBoolean(tempNode);
				else if (tempNode.getNodeName().equals("gx:Track")) out.layers.add(parseTrack(root, out, tempNode));
			}
		}
		return out;
	}

	/** Parses a gx:Playlist element and collects its tour primitives. */
	public static ChildGroup parsePlaylist(Document2 root, Element2 self, Node node){
		ChildGroup out = new ChildGroup(self);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// Each tour primitive is parsed with the ChildGroup as its parent element and
				// appended to children in document order; child elements with other names are
				// skipped.
				if (tempNode.getNodeName().equals("gx:AnimatedUpdate")) out.children.add(parseAnimatedUpdate(root, out, tempNode));
				else if (tempNode.getNodeName().equals("gx:FlyTo")) out.children.add(parseFlyTo(out, tempNode));
				else if (tempNode.getNodeName().equals("gx:SoundCue")) out.children.add(parseSoundCue(out, tempNode));
				else if (tempNode.getNodeName().equals("gx:TourControl")) out.children.add(parseTourControl(out, tempNode));
				else if (tempNode.getNodeName().equals("gx:Wait")) out.children.add(parseWait(out, tempNode));
			}
		}
		return out;
	}

	/** Parses a gx:SoundCue element; its values are read but not stored. */
	public static RouteLayer parseSoundCue(Element2 root, Node node){
		RouteLayer out = new RouteLayer(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// The href and delayed start are read and dropped, so the returned RouteLayer
				// carries its parent and id.
				if (tempNode.getNodeName().equals("href")) tempNode.getTextContent();
				else if (tempNode.getNodeName().equals("gx:delayedStart")) parseDouble(tempNode);
			}
		}
		return out;
	}

	/** Parses a gx:Tour element and collects its playlists. */
	public static GroupSet parseTour(Document2 root, Element2 self, Node node){
		GroupSet out = new GroupSet(self);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			// parseFeature runs first in the condition and stores name and description in the same
			// fields, so of the branches below only gx:Playlist adds anything: each playlist is
			// appended to groups in document order.
			if (tempNode.getNodeType() == Node.ELEMENT_NODE && !parseFeature(out, tempNode)){
				if (tempNode.getNodeName().equals("name")) out.name = tempNode.getTextContent();
				else if (tempNode.getNodeName().equals("description")) out.tooltip = tempNode.getTextContent();
				else if (tempNode.getNodeName().equals("gx:Playlist")) out.groups.add(parsePlaylist(root, out, tempNode));
			}
		}
		return out;
	}

	/** Parses a gx:TourControl element; its play mode is read but not stored. */
	public static ShapeLayer parseTourControl(Element2 root, Node node){
		ShapeLayer out = new ShapeLayer(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			// The playMode text is compared with "pause" and the result dropped; no other child is
			// examined.
			if (tempNode.getNodeType() == Node.ELEMENT_NODE && tempNode.getNodeName().equals("gx:playMode")) tempNode.getTextContent().equals("pause");
		}
		return out;
	}

	/**
	 * Parses a gx:Track element. Missing coordinates and angles between known ones are interpolated, the ones before
	 * the first and after the last known value are copied from them. The document bounds are widened by the coordinates.
	 */
	public static NameList parseTrack(Document2 root, Element2 self, Node node){
		NameList out = new NameList(self);
		KmlParser.parseId(out, node);
		// The when, gx:coord and gx:angles texts are collected in document order into separate
		// lists and matched up by position afterwards, so the n-th coord belongs to the n-th when.
		ArrayList<String> whens = new ArrayList<>();
		ArrayList<String> coords = new ArrayList<>();
		ArrayList<String> angles = new ArrayList<>();
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				if (tempNode.getNodeName().equals("altitudeMode") || tempNode.getNodeName().equals("gx:altitudeMode")) EnumLookups.parseAltitudeMode(tempNode.getTextContent());
				else if (tempNode.getNodeName().equals("when")) whens.add(tempNode.getTextContent());
				else if (tempNode.getNodeName().equals("gx:coord")) coords.add(tempNode.getTextContent());
				else if (tempNode.getNodeName().equals("gx:angles")) angles.add(tempNode.getTextContent());
				else if (tempNode.getNodeName().equals("Model")) parseModel(out, tempNode);
				else if (tempNode.getNodeName().equals("ExtendedData")) parseExtendedData(out, tempNode);
			}
		}
		if (!whens.isEmpty()){
			out.keys = whens;
			// Coordinates are used only when there are exactly as many gx:coord elements as when
			// elements, and the same holds for angles; with a count mismatch that list is skipped,
			// and for coordinates values stays unset.
			boolean hasCoords = whens.size() == coords.size();
			boolean hasAngles = whens.size() == angles.size();
			// lastCoord and lastCoordIndex track the newest parsed coordinate and firstCoordIndex
			// the earliest; coordGap is set when an entry fails after a known one, so the next
			// good entry fills the gap. The angle variables mirror this scheme.
			Point2 lastCoord = null;
			int lastCoordIndex = -1;
			int firstCoordIndex = -1;
			int firstAngleIndex = -1;
			int lastAngleIndex = -1;
			boolean coordGap = false;
			double[] lastAngles = null;
			boolean angleGap = false;
			for (int t = 0; t < whens.size(); t++){
				if (hasCoords){
					String coordStr = coords.get(t);
					Point2 coord = null;
					if (!coordStr.isEmpty()){
						try{
							// A gx:coord is longitude, latitude and an optional altitude separated
							// by whitespace. An empty string or a failing number leaves coord
							// null, and a third part is used as altitude only when there are
							// exactly three parts.
							String[] parts = coordStr.split("\\s+");
							double latitude = Double.parseDouble(parts[1]);
							double longitude = Double.parseDouble(parts[0]);
							Double altitude = parts.length == 3 ? Double.valueOf(Double.parseDouble(parts[2])) : null;
							coord = new Point2(Double.valueOf(latitude), Double.valueOf(longitude), altitude);
						}
						catch(NumberFormatException | ArrayIndexOutOfBoundsException ex){ ex.printStackTrace(); }
					}
					if (coord != null){
						// Same extreme-keeping bounds rule as the other geometry parsers, applied
						// to each parsed coordinate.
						Bounds b = root.settings;
						if (coord.y != null && coord.x != null){
							if (b.east == null || coord.y < b.east) b.east = coord.y;
							if (b.west == null || coord.y > b.west) b.west = coord.y;
							if (b.north == null || coord.x < b.north) b.north = coord.x;
							if (b.south == null || coord.x > b.south) b.south = coord.x;
						}
						//Fill the gap since the last known coordinate
						if (coordGap){
							// gapSteps counts the failed entries between the last known coordinate
							// and this one. If the last known one was at index 1 and this one at
							// index 4, gapSteps is 2 and the loop fills index 3 with step 1, then
							// index 2 with step 2.
							int gapSteps = t - 1 - lastCoordIndex;
							int step = 1;
							for (int g = t - 1; g > lastCoordIndex; g--){
								// The new point is passed first, so step 1 lands next to it: with
								// a last value of 10 and a new value of 40 over gapSteps 2, index
								// 3 gets 40 - 30 / 3 = 30 and index 2 gets 20. An altitude known
								// on only one side is copied as is.
								Double[] result = interpolate(new Double[]{coord.y, coord.x, coord.z}, new Double[]{lastCoord.y, lastCoord.x, lastCoord.z}, gapSteps, step);
								Object latitude = result[0];
								Object longitude = result[1];
								Double altitude = result[2];
								// The filled entry is written as result[1], a space, result[0],
								// then a space and result[2] when that is known; a missing value
								// is written as "-". Entries before t are not parsed again, so
								// these strings go straight into values.
								coords.set(g, (longitude == null ? "-" : longitude) + " " + (latitude == null ? "-" : latitude) + (altitude == null ? "" : " " + altitude));
								step++;
							}
							coordGap = false;
						}
						if (firstCoordIndex == -1) firstCoordIndex = t;
						lastCoordIndex = t;
						lastCoord = coord;
					}
					else if (lastCoord != null) coordGap = true;
				}
				if (hasAngles){
					String angleStr = angles.get(t);
					double[] angle = null;
					if (!angleStr.isEmpty()){
						try{
							String[] parts = angleStr.split("\\s+");
							// Angles need at least three whitespace-separated numbers, read in
							// written order into a double array; fewer parts throw and are logged.
							angle = new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2])};
						}
						catch(NumberFormatException | ArrayIndexOutOfBoundsException ex){ ex.printStackTrace(); }
					}
					if (angle != null){
						//Fill the gap since the last known angles
						if (angleGap){
							// Same gap rule as for coordinates, with the new angles passed first
							// to interpolate.
							int gapSteps = t - 1 - lastAngleIndex;
							int step = 1;
							for (int g = t - 1; g > lastAngleIndex; g--){
								Double[] result = interpolate(new Double[]{angle[0], angle[1], angle[2]}, new Double[]{lastAngles[0], lastAngles[1], lastAngles[2]}, gapSteps, step);
								Object heading = result[0];
								Double tilt = result[1];
								Object roll = result[2];
								// A filled angle string holds three space-separated slots, with
								// "-" for a missing one, and replaces the failed entry in the
								// local angles list.
								angles.set(g, (heading == null ? "-" : heading) + " " + (tilt == null ? "-" : tilt) + " " + (roll == null ? "-" : roll));
								step++;
							}
							angleGap = false;
						}
						if (firstAngleIndex == -1) firstAngleIndex = t;
						lastAngleIndex = t;
						lastAngles = angle;
					}
					else if (lastAngles != null) angleGap = true;
				}
			}
			if (hasCoords){
				// Entries before the first known coordinate become copies of it: with five whens
				// and the first good coordinate at index 2, indices 0 and 1 take that string.
				if (firstCoordIndex > 0){
					String first = coords.get(firstCoordIndex);
					for (int t = 0; t < firstCoordIndex; t++) coords.set(t, first);
				}
				// Entries after the last known coordinate become copies of it, and the loop also
				// rewrites the last index with its own value. When no coordinate parsed, both
				// indices stay -1 and nothing is copied, so failed entries keep their original
				// text.
				if (lastCoordIndex >= 0 && lastCoordIndex < whens.size() - 1){
					String last = coords.get(lastCoordIndex);
					for (int t = lastCoordIndex; t < whens.size(); t++) coords.set(t, last);
				}
				// values receives the same list object that was collected above, now with gaps and
				// ends filled.
				out.values = coords;
			}
			if (hasAngles){
				// The same leading and trailing copy rule is applied to the angles list.
				if (firstAngleIndex > 0){
					String first = angles.get(firstAngleIndex);
					for (int t = 0; t < firstAngleIndex; t++) angles.set(t, first);
				}
				if (lastAngleIndex >= 0 && lastAngleIndex < whens.size() - 1){
					String last = angles.get(lastAngleIndex);
					for (int t = lastAngleIndex; t < whens.size(); t++) angles.set(t, last);
				}
			}
		}
		return out;
	}

	/** Parses a gx:Wait element; its duration is read but not stored. */
	public static TextLayer parseWait(Element2 root, Node node){
		TextLayer out = new TextLayer(root);
		KmlParser.parseId(out, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			// The duration is read and dropped; other child elements are ignored.
			if (tempNode.getNodeType() == Node.ELEMENT_NODE && tempNode.getNodeName().equals("gx:duration")) parseDouble(tempNode);
		}
		return out;
	}

	/**
	 * Parses Link or Icon KML format style node and keeps its href.
	 * @param root The parent element of the link.
	 * @param node The KML element node with link tag and it's children.
	 * @return Returns a new Link object for a KML link element parse.
	 */
	public static Symbol parseLink(Element2 root, Node node){
		Symbol link = new Symbol(root);
		parseId(link, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				// Only href is stored, trimmed, into value; a later href overwrites an earlier
				// one. refreshMode and viewRefreshMode are compared untrimmed and no case keeps
				// anything, and the remaining values are read and dropped.
				if (tempNode.getNodeName().equals("href")) link.value = tempNode.getTextContent().trim();
				if (tempNode.getNodeName().equals("refreshMode")){
					switch(tempNode.getTextContent()){
						case "onChange":
						break;
						case "onInterval":
						break;
						case "onExpire":
						break;
					}
				}
				if (tempNode.getNodeName().equals("refreshInterval")) parseDouble(tempNode);
				if (tempNode.getNodeName().equals("viewRefreshMode")){
					switch(tempNode.getTextContent()){
						case "never":
						break;
						case "onRequest":
						break;
						case "onStop":
						break;
						case "onRegion":
						break;
					}
				}
				if (tempNode.getNodeName().equals("viewRefreshTime")) parseDouble(tempNode);
				if (tempNode.getNodeName().equals("viewFormat")) tempNode.getTextContent().trim();
				if (tempNode.getNodeName().equals("httpQuery")) tempNode.getTextContent().trim();
			}
		}
		return link;
	}

	/**
	 * Checks a KML node for and then extracts icon style properties on it.
	 * @param root the parent element of the style
	 * @param node the KML element node with the icon style attributes on it
	 * @return a new icon object representing the options stored
	 */
	public static Slider parseIconStyle(Element2 root, Node node){
		Slider icon = new Slider(root);
		KmlParser.parseId(icon, node);
		NodeList children = node.getChildNodes();
		for (int c = 0; c < children.getLength(); c++){
			Node tempNode = children.item(c);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE){
				if (!parseColorStyle(icon, tempNode)){ //color & colorMode
					// scale goes to min, heading to max, the Icon link to tag and the hotSpot
					// vector to scale; a number that fails to parse leaves null in its field, and
					// color and colorMode are claimed by parseColorStyle first.
					if (tempNode.getNodeName().equals("scale")) icon.min = parseDouble(tempNode);
					else if (tempNode.getNodeName().equals("heading")) icon.max = parseDouble(tempNode);
					else if (tempNode.getNodeName().equals("Icon")) icon.tag = parseLink(icon, tempNode);
					else if (tempNode.getNodeName().equals("hotSpot")) icon.scale = parseVec2(icon, tempNode);
				}
			}
		}
		return icon;
	}

	/** Reads the text of a node as an Integer, or null if it is not a number. */
	public static Integer parseInteger(Node node){
		Integer value;
		// Integer.parseInt accepts an optional sign but no surrounding whitespace or decimal
		// point, so " 3" and "3.0" both give null after a printed stack trace.
		try{ value = Integer.parseInt(node.getTextContent()); }
		catch(NumberFormatException ex){
			ex.printStackTrace();
			value = null;
		}
		return value;
	}

	/** Thrown when the parsed data is not a KML document. */
	public static class InvalidKmlException extends Exception {
		/**
		 * Thrown by parse when the root element is not named kml; it is a checked exception, so
		 * callers of parse must catch or declare it.
		 */
		public InvalidKmlException(String message){
			super(message);
		}
	}

}
