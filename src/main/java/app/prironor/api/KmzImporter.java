/*
 * Converts between the app's parsed KML document model and GPX 1.1 XML, and converts GPX back into
 * a zipped KML file. convertToGpx parses a KML file into a Document2, then walks its components
 * with addNode and appendGpxItem to emit wpt, rte and trk elements into a new DOM, which a
 * Transformer serializes. gpxToKmz reads GPX with DOM and XPath into the nested Waypoint, Route2
 * and Track holders, turns them into map overlays on a KmlWriter, and writes the built KML as the
 * single entry of a zip. Every time read or written in both directions goes through the shared
 * timeFormat.
 */
package app.prironor.api;

import android.content.Context;
import android.graphics.Color;

import com.at.msa.utils.GeoPoint;
import com.at.msa.utils.LatLng;

import app.doc.Document2;
import app.doc.KmlParser;
import app.doc.element.Group;
import app.doc.element.Point2;
import app.doc.element.Reference;
import app.doc.element.Section;
import app.doc.element.Slot;
import app.doc.element.Style;
import app.doc.element.Text;
import app.doc.element.Choice;
import app.doc.element.Inline;
import app.doc.element.Component;
import app.map.layers2.LayerGroup;
import app.map.layers2.NameList;
import app.doc.util.Utils;
import app.kml.source.FileSource;
import app.map.convert.DefaultTask;
import app.map.overlay2.KmlWriter;
import app.map.overlay3.MultiPolygon;
import app.map.overlay3.Marker;
import app.map.overlay3.Polyline;
import app.map.tile.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;


public class KmzImporter {

	/**
	 * Shared parser and formatter for GPX and KML timestamps; the 'Z' is a quoted literal, so
	 * input carrying a numeric offset or fractional seconds fails with ParseException rather than
	 * being read.
	 */
	public static final SimpleDateFormat timeFormat =
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

	// The 'Z' suffix stands for UTC
	static {
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Flattens the component tree depth-first: a Section recurses into its children in order, a
	 * Slot is emitted through appendGpxItem with its own target, and any other component type adds
	 * nothing.
	 */
	public static void addNode(Document d, Element e, Component n) {
		if (n instanceof Section) {
			for (Component c : ((Section) n).children) {
				addNode(d, e, c);
			}
		} else if (n instanceof Slot) {
			appendGpxItem(d, e, (Slot) n, ((Slot) n).target);
		}
	}

	/**
	 * Emits the GPX element for one inline value, using the slot s for name and description; s
	 * stays the same through Group recursion, so every member of a nested group gets the same name
	 * and desc.
	 */
	public static void appendGpxItem(Document d, Element e, Slot s, Inline n) {
		if (n instanceof Group) {
			for (Inline x : ((Group) n).members) {
				appendGpxItem(d, e, s, x);
			}
		} else if (n instanceof LayerGroup) {
			// multiple track segments
			Element trk = d.createElement("trk");
			e.appendChild(trk);
			appendTrackInfo(d, s, trk);
			for (NameList nl : ((LayerGroup) n).layers) {
				Element trkseg = d.createElement("trkseg");
				trk.appendChild(trkseg);
				appendTrackSegment(d, trkseg, nl);
			}
		} else if (n instanceof Text) {
			// A text that fails to parse only logs the exception and leaves p null, so no wpt is
			// written for it and conversion of the other components goes on.
			Point2 p = null;
			try {
				p = Point2.parse(((Text) n).text);
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
			if (p != null) {
				Element wpt = d.createElement("wpt");
				e.appendChild(wpt);
				// GPX wants latitude and longitude, which Point2 holds as y and x.
				wpt.setAttribute("lat", "" + p.y);
				wpt.setAttribute("lon", "" + p.x);
				// Elevation is optional; ele is added only when the parsed point carries a z
				// value.
				if (p.z != null) {
					Element ele = d.createElement("ele");
					wpt.appendChild(ele);
					ele.setTextContent("" + p.z);
				}
				String name = s.name;
				String desc = s.tooltip;
				Style style = s.style;
				if (name != null) {
					Element name2 = d.createElement("name");
					wpt.appendChild(name2);
					name2.setTextContent("" + name);
				}
				// The description falls back to the style colour only when the tooltip is null or
				// blank; a blank colour yields no desc at all.
				if (desc != null && !desc.trim().isEmpty()) {
					Element desc2 = d.createElement("desc");
					wpt.appendChild(desc2);
					desc2.setTextContent(desc);
				} else if (style != null && style.color != null &&
						!style.color.trim().isEmpty()) {
					Element desc2 = d.createElement("desc");
					wpt.appendChild(desc2);
					desc2.setTextContent(style.color);
				}
			}
		} else if (n instanceof Choice) {
			// A choice becomes a timed trk only when its slot's first parser reference is keyed
			// timeStamps and has exactly one timestamp per option; any other case becomes an
			// untimed rte.
			ArrayList<String> options = ((Choice) n).options;
			ArrayList<Date> times = null;
			if (s.parser != null && s.parser.refs != null && s.parser.refs.size() > 0) {
				Reference r0 = s.parser.refs.get(0);
				if (r0 != null && r0.key != null &&
						r0.key.equals("timeStamps") && r0.value != null) {
					times = new ArrayList<>();
					// Timestamps are whitespace-separated; a token that fails to parse adds null
					// so the list stays index-aligned with options.
					String[] p0 = r0.value.trim().split("\\s+");
					for (String t : p0) {
						try {
							times.add(timeFormat.parse(t));
						} catch (ParseException e1) {
							times.add(null);
						}
					}
					// With three options and only two timestamp tokens the sizes differ, times is
					// dropped and the choice is written as a route.
					if (times.size() != options.size()) {
						times = null;
					}
				}
			}
			String name = s.name;
			String desc = s.tooltip;
			Style style = s.style;
			// Route branch: name and desc are written before the points, each parseable option
			// becomes an rtept, and unparseable options are skipped after logging.
			if (times == null) {
				Element rte = d.createElement("rte");
				e.appendChild(rte);
				if (name != null) {
					Element name2 = d.createElement("name");
					rte.appendChild(name2);
					name2.setTextContent("" + name);
				}
				if (desc != null && !desc.trim().isEmpty()) {
					Element desc2 = d.createElement("desc");
					rte.appendChild(desc2);
					desc2.setTextContent(desc);
				} else if (style != null && style.color != null &&
						!style.color.trim().isEmpty()) {
					Element desc2 = d.createElement("desc");
					rte.appendChild(desc2);
					desc2.setTextContent(style.color);
				}
				for (int i = 0; i < options.size(); i++) {
					String option = options.get(i);
					Point2 p = null;
					try {
						p = Point2.parse(option);
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
					if (p != null) {
						Element wpt = d.createElement("rtept");
						rte.appendChild(wpt);
						wpt.setAttribute("lat", "" + p.y);
						wpt.setAttribute("lon", "" + p.x);
						if (p.z != null) {
							Element ele = d.createElement("ele");
							wpt.appendChild(ele);
							ele.setTextContent("" + p.z);
						}
					}
				}
			} else {
				// a track
				Element trk = d.createElement("trk");
				// Track branch: all options go into a single trkseg, and times.get(i) is safe here
				// because times was kept only when its size equals options.size().
				e.appendChild(trk);
				if (name != null) {
					Element name2 = d.createElement("name");
					trk.appendChild(name2);
					name2.setTextContent("" + name);
				}
				if (desc != null && !desc.trim().isEmpty()) {
					Element desc2 = d.createElement("desc");
					trk.appendChild(desc2);
					desc2.setTextContent(desc);
				} else if (style != null && style.color != null &&
						!style.color.trim().isEmpty()) {
					Element desc2 = d.createElement("desc");
					trk.appendChild(desc2);
					desc2.setTextContent(style.color);
				}
				Element trkseg = d.createElement("trkseg");
				trk.appendChild(trkseg);
				for (int i = 0; i < options.size(); i++) {
					String option = options.get(i);
					// A null at this index means that timestamp token failed to parse.
					Date t = times.get(i);
					Point2 p = null;
					try {
						p = Point2.parse(option);
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
					// A point is written only when both its coordinates and its time parsed, so a
					// trkpt always carries a time element.
					if (p != null && t != null) {
						Element trkpt = d.createElement("trkpt");
						trkseg.appendChild(trkpt);
						trkpt.setAttribute("lat", "" + p.y);
						trkpt.setAttribute("lon", "" + p.x);
						if (p.z != null) {
							Element ele = d.createElement("ele");
							trkpt.appendChild(ele);
							ele.setTextContent("" + p.z);
						}
						Element time = d.createElement("time");
						trkpt.appendChild(time);
						time.setTextContent(timeFormat.format(t));
					}
				}
			}
		} else if (n instanceof NameList) {
			// a single track segment
			Element trk = d.createElement("trk");
			// A bare NameList is one track segment, so it gets one trk holding exactly one trkseg.
			e.appendChild(trk);
			appendTrackInfo(d, s, trk);
			Element trkseg = d.createElement("trkseg");
			trk.appendChild(trkseg);
			appendTrackSegment(d, trkseg, (NameList) n);
		}
	}

	/**
	 * Writes one trkpt per index of the keys list, reading the time from keys and the
	 * whitespace-separated coordinates from values at the same index; values must therefore have
	 * at least as many entries as keys.
	 */
	public static void appendTrackSegment(Document d, Element trkseg, NameList nl) {
		ArrayList<String> ts = nl.keys;
		ArrayList<String> ps = nl.values;
		// iterating both lists in lockstep
		for (int i = 0; i < ts.size(); i++) {
			// If the time fails to parse, the coordinate parse is never reached and p stays null;
			// if only the coordinates fail, p is null; either way the point is skipped.
			Date t = null;
			Point2 p = null;
			try {
				t = timeFormat.parse(ts.get(i));
				p = Point2.parseWithSeparator(ps.get(i), "\\s+");
			} catch (NumberFormatException | ParseException e1) {
				e1.printStackTrace();
			}
			// Skipped entries leave no gap marker, so a segment of five entries with one bad time
			// yields four trkpts.
			if (p != null && t != null) {
				Element trkpt = d.createElement("trkpt");
				trkseg.appendChild(trkpt);
				trkpt.setAttribute("lat", "" + p.y);
				trkpt.setAttribute("lon", "" + p.x);
				if (p.z != null) {
					Element ele = d.createElement("ele");
					trkpt.appendChild(ele);
					ele.setTextContent("" + p.z);
				}
				Element time = d.createElement("time");
				trkpt.appendChild(time);
				time.setTextContent(timeFormat.format(t));
			}
		}
	}

	/**
	 * Writes the name and desc children for a trk, with the same tooltip-then-colour fallback used
	 * for waypoints and routes.
	 */
	public static void appendTrackInfo(Document d, Slot s, Element trk) {
		String name = s.name;
		String desc = s.tooltip;
		Style style = s.style;
		if (name != null) {
			Element name2 = d.createElement("name");
			trk.appendChild(name2);
			name2.setTextContent("" + name);
		}
		if (desc != null && !desc.trim().isEmpty()) {
			Element desc2 = d.createElement("desc");
			trk.appendChild(desc2);
			desc2.setTextContent(desc);
		} else if (style != null && style.color != null &&
				!style.color.trim().isEmpty()) {
			Element desc2 = d.createElement("desc");
			trk.appendChild(desc2);
			desc2.setTextContent(style.color);
		}
	}

	/**
	 * Builds the GPX root with its namespace, schema location, version and creator attributes,
	 * appends the converted components in document order, and writes the result as indented UTF-8
	 * to gpx.
	 */
	public static void convertToGpx(Context context, File kml, File gpx) throws
			KmlParser.InvalidKmlException, IOException,
			ParserConfigurationException, TransformerException,
			SAXException {

		// Fails early with the absolute path in the message, before any parser or output file is
		// created.
		if (!kml.exists()) {
			throw new IllegalArgumentException(
					new StringBuilder("The KML file does not exist: ")
							.append(kml.getAbsolutePath())
							.toString());
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();

		// root elements
		String genby = "Trailapp v" + AppUtils.getVersionName(context,
				context.getApplicationContext().getPackageName());
		// The creator value combines a fixed label with the version name looked up for the
		// application's own package.
		Document d = db.newDocument();
		Element gpxDocNode = d.createElement("gpx");
		gpxDocNode.setAttribute("xmlns",
				"http://www.topografix.com/GPX/1/1");
		gpxDocNode.setAttribute("xmlns:xsi",
				"http://www.w3.org/2001/XMLSchema-instance");
		gpxDocNode.setAttribute("xsi:schemaLocation",
				"http://www.topografix.com/GPX/1/1 " +
						"http://www.topografix.com/GPX/1/1/gpx.xsd");
		gpxDocNode.setAttribute("version", "1.1");
		gpxDocNode.setAttribute("creator", genby);
		d.appendChild(gpxDocNode);
		Element metadata = d.createElement("metadata");
		Element linkNode = d.createElement("link");
		linkNode.setAttribute("href", "http://trailapp.example");
		metadata.appendChild(linkNode);
		gpxDocNode.appendChild(metadata);

		// The result of the zip check is given to Document2 before parsing, so the same entry
		// point handles both plain KML and zipped input.
		boolean fi = Utils.isZipFile(kml);

		Document2 k = new Document2(fi);
		KmlParser.parse(k, null, kml);

		// Only the top-level components are walked here; addNode reaches nested sections by
		// recursion.
		for (Component c : k.nodes) {
			addNode(d, gpxDocNode, c);
		}
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(
				OutputKeys.INDENT, "yes");
		DOMSource ds = new DOMSource(d);
		StreamResult sr = null;
		try {
			// Creating the output stream truncates or creates gpx; the transform then writes the
			// whole document in one call.
			sr = new StreamResult(new FileOutputStream(gpx));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		transformer.transform(ds, sr);
	}

	/**
	 * Parses a GPX stream and writes fout as a zip holding one doc.kml; tracks are red, routes
	 * blue, and waypoints become placemarks.
	 */
	public static void gpxToKmz(InputStream stream, File fout) throws IOException,
			ParserConfigurationException, TransformerException,
			XPathExpressionException, SAXException {

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// keep external entities of the parsed file from being resolved
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ignored) {
		}
		// If the parser does not support turning these features off, the exception is swallowed
		// and parsing proceeds with the factory defaults.
		DocumentBuilder db = dbf.newDocumentBuilder();
		// The factory is left non-namespace-aware, so the XPath expressions below match the plain
		// gpx, wpt, rte and trk tag names.
		Document d = db.parse(stream);
		Element e = d.getDocumentElement();

		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xpath = xpathFactory.newXPath();

		// parse gpx root
		try {
			// these are mandatory fields in GPX
			String version = e.getAttributes().getNamedItem("version").getNodeValue();
			// A missing version or creator attribute raises NullPointerException, which is logged,
			// and parsing carries on.
			String creator = e.getAttributes().getNamedItem("creator").getNodeValue();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}

		ArrayList<Waypoint> waypoints = new ArrayList<>();
		ArrayList<Track> tracks = new ArrayList<>();
		ArrayList<Route2> routes = new ArrayList<>();

		// parse metadata
		Node metadataNode = (Node) xpath.evaluate("/gpx/metadata", e, XPathConstants.NODE);
		// Metadata children are read one at a time, each inside its own try block, so a bad time
		// or a link without href loses only that child.
		if (metadataNode != null) {
			String name = null;
			String description = null;
			Person person = null;
			Copyright copyright = null;
			ArrayList<Link> links = new ArrayList<>();
			Date time = null;
			String keywords = null;
			Bounds bounds = null;

			NodeList list = metadataNode.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node n = list.item(i);
				try {
					switch (n.getNodeName()) {
						case "name":
							name = n.getTextContent();
							break;
						case "description":
							description = n.getTextContent();
							break;
						case "author":
							person = parseAuthor(n);
							break;
						case "copyright":
							copyright = parseCopyright(n);
							break;
						case "link":
							links.add(parseLink(n));
							break;
						case "time":
							time = timeFormat.parse(n.getTextContent());
							break;
						case "keywords":
							keywords = n.getTextContent();
							break;
						case "bounds":
							bounds = parseBounds(n);
						default:
							break;
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		// parse waypoints
		NodeList nodes = (NodeList) xpath.evaluate("/gpx/wpt", e, XPathConstants.NODESET);
		// parseWaypoint is not wrapped here, so a top-level wpt lacking lat or lon, or holding a
		// non-numeric one, ends the whole conversion with an exception.
		for (int i = 0; i < nodes.getLength(); i++) {
			Waypoint waypoint = parseWaypoint(nodes.item(i));
			waypoints.add(waypoint);
		}

		// parse routes
		nodes = (NodeList) xpath.evaluate("/gpx/rte", e, XPathConstants.NODESET);
		// Each rte becomes a Route2; only name, links and rtept points are kept on it, and
		// whitespace text nodes between elements fall to the default case.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			Route2 route = new Route2();
			NodeList list = n.getChildNodes();
			// Unlike top-level waypoints, a failing rtept is caught per child, so that one point
			// is dropped and the route keeps the rest.
			for (int j = 0; j < list.getLength(); j++) {
				Node n2 = list.item(j);
				try {
					switch (n2.getNodeName()) {
						case "name":
							route.name = n2.getTextContent();
							break;
						case "cmt":
							String comment = n2.getTextContent();
							break;
						case "desc":
							String description = n2.getTextContent();
							break;
						case "src":
							String source = n2.getTextContent();
							break;
						case "link":
							route.links.add(parseLink(n2));
							break;
						case "number":
							int number = Integer.parseInt(n2.getTextContent());
							break;
						case "type":
							String type = n2.getTextContent();
							break;
						case "rtept":
							Waypoint waypoint = parseWaypoint(n2);
							route.points.add(waypoint);
							break;
						default:
							break;
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			// A route is added even when it has no points or no name.
			routes.add(route);
		}

		// parse tracks
		nodes = (NodeList) xpath.evaluate("/gpx/trk", e, XPathConstants.NODESET);
		// Each trk becomes a Track whose segments keep the order of the trkseg elements in the
		// file.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			Track track = new Track();
			NodeList list = n.getChildNodes();
			for (int j = 0; j < list.getLength(); j++) {
				Node n2 = list.item(j);
				try {
					switch (n2.getNodeName()) {
						case "name":
							track.name = n2.getTextContent();
							break;
						case "cmt":
							String comment = n2.getTextContent();
							break;
						case "desc":
							String description = n2.getTextContent();
							break;
						case "src":
							String source = n2.getTextContent();
							break;
						case "link":
							track.links.add(parseLink(n2));
							break;
						case "number":
							int number = Integer.parseInt(n2.getTextContent());
							break;
						case "type":
							String type = n2.getTextContent();
							break;
						case "trkseg":
							// Only trkpt children are read; a trkpt that fails to parse is dropped
							// by the inner catch while the rest of the segment is kept.
							TrackSegment trackSegment = new TrackSegment();
							NodeList list2 = n2.getChildNodes();
							for (int k = 0; k < list2.getLength(); k++) {
								Node n3 = list2.item(k);
								try {
									switch (n3.getNodeName()) {
										case "trkpt":
											Waypoint waypoint = parseWaypoint(n3);
											trackSegment.points.add(waypoint);
											break;
										default:
											break;
									}
								} catch (Exception e4) {
									e4.printStackTrace();
								}
							}
							track.segments.add(trackSegment);
							break;
						default:
							break;
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			tracks.add(track);
		}

		// Overlays are collected on the writer's lists and then built into a DOM with
		// buildDocument; the zip below writes that DOM to fout.
		KmlWriter kmlWriter = new KmlWriter(new FileSource(fout));
		for (Track track : tracks) {
			// Exactly one segment gives a Polyline; zero or two or more segments give a
			// MultiPolygon with one path per segment, so a track with no segments yields a multi
			// with no paths.
			if (track.segments.size() == 1) {
				TrackSegment seg = track.segments.get(0);
				// DefaultTask.shared must already be set before any overlay is built; otherwise
				// this throws NullPointerException and nothing is written.
				Objects.requireNonNull(DefaultTask.shared);
				Polyline polyline = new Polyline();
				ArrayList<GeoPoint> points = new ArrayList<>();
				for (Waypoint point : seg.points) {
					GeoPoint geoPoint = new GeoPoint(new LatLng(
							point.latitude, point.longitude), point.elevation, point.time);
					points.add(geoPoint);
				}
				polyline.points = points;
				// Setting points directly does not notify anything, so onPointsChanged is called
				// only when the overlay already has a handle.
				if (polyline.handle != null) {
					polyline.onPointsChanged(points);
				}
				// Tracks are drawn in red and routes in blue, both with the same opacity value and
				// labelled with the GPX name, which may be null.
				polyline.setColor(Color.RED);
				polyline.setOpacity(5.0);
				polyline.label = track.name;
				kmlWriter.polylines.add(polyline);
			} else {
				Objects.requireNonNull(DefaultTask.shared);
				// Each segment's points are copied in order into their own path, keeping elevation
				// and time for each point.
				MultiPolygon multi = new MultiPolygon();
				for (TrackSegment seg : track.segments) {
					ArrayList<GeoPoint> points = new ArrayList<>();
					for (Waypoint point : seg.points) {
						GeoPoint geoPoint = new GeoPoint(new LatLng(
								point.latitude, point.longitude), point.elevation, point.time);
						points.add(geoPoint);
					}
					multi.paths.add(points);
				}
				multi.setColor(Color.RED);
				multi.setOpacity(5.0);
				multi.label = track.name;
				kmlWriter.multiPolylines.add(multi);
			}
		}
		// Every route becomes a single Polyline, built the same way as a one-segment track.
		for (Route2 route : routes) {
			Objects.requireNonNull(DefaultTask.shared);
			Polyline polyline = new Polyline();
			ArrayList<GeoPoint> points = new ArrayList<>();
			for (Waypoint point : route.points) {
				GeoPoint geoPoint = new GeoPoint(new LatLng(
						point.latitude, point.longitude), point.elevation, point.time);
				points.add(geoPoint);
			}
			polyline.points = points;
			if (polyline.handle != null) {
				polyline.onPointsChanged(points);
			}
			polyline.setColor(Color.BLUE);
			polyline.setOpacity(5.0);
			polyline.label = route.name;
			kmlWriter.polylines.add(polyline);
		}
		// Each top-level waypoint becomes a placemark titled with its name, which may be null.
		for (Waypoint point : waypoints) {
			Objects.requireNonNull(DefaultTask.shared);
			Marker marker = new Marker();
			LatLng pos = new LatLng(point.latitude, point.longitude);
			marker.position = pos;
			if (marker.handle != null) {
				marker.onPositionChanged(pos);
			}
			marker.setTitle(point.name);
			String desc = point.description;
			// The snippet uses desc when present and falls back to cmt, so a waypoint with only a
			// comment still shows text.
			if (desc == null) {
				desc = point.comment;
			}
			marker.setSnippet(desc);
			kmlWriter.placemarks.add(marker);
		}
		// The KML DOM is complete at this point; nothing is added to it after the zip is opened.
		Document dt = kmlWriter.buildDocument();


		// write the content into fout
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(fout));
		// create a new zip entry
		ZipEntry entry = new ZipEntry("doc.kml");
		// The zip holds a single entry named doc.kml, and closeEntry must come before close so the
		// entry is finished.
		zos.putNextEntry(entry);

		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		DOMSource ds = new DOMSource(dt);
		StreamResult sr = new StreamResult(zos);
		transformer.transform(ds, sr);

		// The transformer writes straight into the zip stream, so the entry is closed only after
		// the transform has finished.
		zos.closeEntry();
		zos.close();
	}

	/**
	 * All four attributes are required; a missing one throws NullPointerException and a
	 * non-numeric one NumberFormatException, and the metadata loop catches either for this element
	 * only.
	 */
	public static Bounds parseBounds(Node bounds) {
		double minLat = Double.parseDouble(bounds.getAttributes().getNamedItem("minlat").getNodeValue());
		double minLon = Double.parseDouble(bounds.getAttributes().getNamedItem("minlon").getNodeValue());
		double maxLat = Double.parseDouble(bounds.getAttributes().getNamedItem("maxlat").getNodeValue());
		double maxLon = Double.parseDouble(bounds.getAttributes().getNamedItem("maxlon").getNodeValue());
		return new Bounds(minLat, minLon, maxLat, maxLon);
	}

	public static class Bounds {

		public Bounds(double minLat, double minLon, double maxLat, double maxLon) {
		}
	}

	/**
	 * The author attribute is required and read before the children; year and licence are read
	 * inside a per-child try block.
	 */
	public static Copyright parseCopyright(Node n) {
		String author = n.getAttributes().getNamedItem("author").getNodeValue();
		Copyright copyright = new Copyright(author);
		NodeList list = n.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n2 = list.item(i);
			try {
				switch (n2.getNodeName()) {
					case "year":
						String year = n2.getTextContent();
						break;
					case "licence":
						String licence = n2.getTextContent();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return copyright;
	}

	public static class Copyright {

		public Copyright(String author) {
		}
	}

	/**
	 * Joins the id and domain attributes with an at sign; either attribute missing throws
	 * NullPointerException to the caller.
	 */
	public static String parseEmail(Node n) {
		String id = n.getAttributes().getNamedItem("id").getNodeValue();
		String domain = n.getAttributes().getNamedItem("domain").getNodeValue();
		String email = id + "@" + domain;
		return email;
	}

	/**
	 * The href attribute is required, so a link without it throws and is dropped by the caller's
	 * catch; text and type children are read one at a time.
	 */
	public static Link parseLink(Node n) {
		String href = n.getAttributes().getNamedItem("href").getNodeValue();
		Link link = new Link(href);
		NodeList list = n.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n2 = list.item(i);
			try {
				switch (n2.getNodeName()) {
					case "text":
						String text = n2.getTextContent();
						break;
					case "type":
						String type = n2.getTextContent();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return link;
	}

	public static class Link {

		public Link(String href) {
		}
	}

	/**
	 * Reads name, email and link children one by one; a failing email or link child is logged and
	 * the rest are still read.
	 */
	public static Person parseAuthor(Node n) {
		Person person = new Person();
		NodeList list = n.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n2 = list.item(i);
			try {
				switch (n2.getNodeName()) {
					case "name":
						String name = n2.getTextContent();
						break;
					case "email":
						String email = parseEmail(n2);
						break;
					case "link":
						Link link = parseLink(n2);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return person;
	}

	public static class Person {
	}


	/**
	 * lat and lon are parsed outside any try block, so their absence or bad format propagates to
	 * the caller, while each optional child is parsed in its own try block and a bad one is
	 * skipped.
	 */
	public static Waypoint parseWaypoint(Node n) {
		double lat = Double.parseDouble(n.getAttributes().getNamedItem("lat").getNodeValue());
		double lon = Double.parseDouble(n.getAttributes().getNamedItem("lon").getNodeValue());
		Waypoint waypoint = new Waypoint(lat, lon);
		NodeList list = n.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n2 = list.item(i);
			try {
				switch (n2.getNodeName()) {
					case "ele":
						// Elevation stays null when the ele element is absent, and that null is
						// passed on as the point's elevation.
						waypoint.elevation = Double.parseDouble(n2.getTextContent());
						break;
					case "time":
						// A time that does not match timeFormat is logged and leaves time null, so
						// the point keeps its coordinates and other fields.
						waypoint.time = timeFormat.parse(n2.getTextContent());
						break;
					case "magvar":
						double magvar = Double.parseDouble(n2.getTextContent());
						break;
					case "geoidheight":
						double geoidheight = Double.parseDouble(n2.getTextContent());
						break;
					case "name":
						waypoint.name = n2.getTextContent();
						break;
					case "cmt":
						waypoint.comment = n2.getTextContent();
						break;
					case "desc":
						waypoint.description = n2.getTextContent();
						break;
					case "src":
						String src = n2.getTextContent();
						break;
					case "link":
						waypoint.links.add(parseLink(n2));
						break;
					case "sym":
						String sym = n2.getTextContent();
						break;
					case "type":
						String type = n2.getTextContent();
						break;
					case "fix":
						String fix = n2.getTextContent();
						break;
					case "sat":
						int sat = Integer.parseInt(n2.getTextContent());
						break;
					case "hdop":
						double hdop = Double.parseDouble(n2.getTextContent());
						break;
					case "vdop":
						double vdop = Double.parseDouble(n2.getTextContent());
						break;
					case "pdop":
						double pdop = Double.parseDouble(n2.getTextContent());
						break;
					case "ageofdgpsdata":
						double ageofdgpsdata = Double.parseDouble(n2.getTextContent());
						break;
					case "dgpsid":
						int dgpsid = Integer.parseInt(n2.getTextContent());
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return waypoint;
	}

	/**
	 * One GPX point used for wpt, rtept and trkpt alike; latitude and longitude are always set by
	 * the constructor, and the other fields stay null unless a matching child was read.
	 */
	public static class Waypoint {

		public double latitude;
		public double longitude;
		/**
		 * Boxed so that a missing elevation can be told apart from an elevation of zero.
		 */
		public Double elevation;
		public Date time;
		public ArrayList<Link> links;
		public String name;
		public String comment;
		public String description;

		public Waypoint(double lat, double lon) {
			this.latitude = lat;
			this.longitude = lon;
			links = new ArrayList<>();
		}
	}

	/**
	 * Ordered rtept points of one route; the lists start empty so parsers can add to them without
	 * null checks.
	 */
	public static class Route2 {

		public ArrayList<Waypoint> points;
		public String name;
		public ArrayList<Link> links;

		public Route2() {
			links = new ArrayList<>();
			points = new ArrayList<>();
		}
	}

	/**
	 * One trk with its segments in file order; the number of segments decides whether it becomes a
	 * Polyline or a MultiPolygon.
	 */
	public static class Track {

		public ArrayList<TrackSegment> segments;
		public String name;
		public ArrayList<Link> links;

		public Track() {
			links = new ArrayList<>();
			segments = new ArrayList<>();
		}
	}

	/**
	 * Ordered trkpt points of one trkseg; a point that failed to parse is absent rather than null.
	 */
	public static class TrackSegment {

		public ArrayList<Waypoint> points;

		public TrackSegment() {
			points = new ArrayList<>();
		}
	}
}
