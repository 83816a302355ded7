/*
 * Keeps the features of one KML or KMZ map file in memory and writes them back out. buildDocument
 * turns the visible markers, multi-polylines, polylines, polygons and ground overlays into a KML
 * DOM, with one named Folder for each kind of feature. saveAsKmzWithAssets packs that DOM as
 * doc.kml into a KMZ archive, together with the non-KML entries of the old archive and the asset
 * icons the markers use. The source field is shared state: saveAsKmz and zipSourceTo turn a plain
 * file source into a zipped sibling and replace source, and saveAsKmzWithAssets relies on that
 * conversion before it reads source again. sortByZIndex and updateBounds maintain z-order and
 * bounds over the same lists, and reportProgress steps the progress counters and notifies an
 * ExportListener.
 */
package app.map.overlay2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.at.msa.utils.BoundingBox;
import com.at.msa.utils.FeatureZIndexComparator;
import com.at.msa.utils.GeoPoint;
import com.at.msa.utils.LatLng;
import com.at.msa.utils.MsaUtils;

import app.enums.EnumLookups;
import app.kml.icon.MarkerOverlay;
import app.kml.icon.MultiPolylineOverlay;
import app.kml.icon.PolygonOverlay;
import app.kml.icon.PolylineOverlay;
import app.kml.icon.RectangleOverlay;
import app.kml.source.FileSource;
import app.kml.source.StreamSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * All fields are public. The methods read and rewrite the feature lists in place, so a caller
 * holding one of these lists sees every change made here.
 */
public class KmlWriter {
    /**
     * Every save method needs this to be a FileSource and throws IllegalArgumentException
     * otherwise. zipSourceTo replaces it with a new FileSource that points at the archive.
     */
    public StreamSource source;
    /**
     * Set by updateBounds and stays null until that method runs.
     */
    public BoundingBox bounds;
    /**
     * Each entry becomes a Data element named by its key, with a value child, inside one
     * ExtendedData element at the top of the Document. Nothing is written when the map is empty.
     * Because it is a HashMap, the order of the entries in the output is not fixed.
     */
    public Map<String, String> extendedData = new HashMap<>();
    /**
     * There is one feature list per kind, and buildDocument writes each list to its own Folder.
     * Only the four non-marker lists take part in sortByZIndex, while updateBounds reads all five.
     */
    public ArrayList<MarkerOverlay> placemarks = new ArrayList();
    public ArrayList<PolylineOverlay> polylines = new ArrayList();
    public ArrayList<MultiPolylineOverlay> multiPolylines = new ArrayList();
    public ArrayList<PolygonOverlay> polygons = new ArrayList();
    public ArrayList<RectangleOverlay> groundOverlays = new ArrayList();
    /**
     * Null until sortByZIndex runs on a non-empty set of features. After that it holds the first
     * z-index that call assigned.
     */
    public Integer zIndexBase = null;
    /**
     * Cleared by reportProgress on the call that completes the last step.
     */
    public boolean dirty = false;

    /** False until the map starts drawing this file; a file is drawn at most once. */
    public boolean loadStarted = false;
    /**
     * progress and total drive reportProgress and must be set before the first report. With the -1
     * defaults, the first call reports -100 / -1 = 100 and then moves progress to 0, which does
     * not equal total, so no finish follows.
     */
    public int progress = -1;
    public int total = -1;
    public int scale = -1;
    public int width = -1;
    public int height = -1;
    public int zoomLevel = -1;
    public int iconLimit = -1;

    /**
     * Only stores the source. The feature lists start empty and are filled from outside.
     */
    public KmlWriter(StreamSource streamSource) {
        this.source = streamSource;
    }

    /**
     * Delegates to zipSourceTo with a .kmz sibling path. It throws IllegalArgumentException before
     * touching any file when the source is not a FileSource.
     */
    public void saveAsKmz() throws IOException {
        StreamSource streamSource = this.source;
        if (!(streamSource instanceof FileSource)) {
            throw new IllegalArgumentException("Source must be a FileSource");
        }
        File file = ((FileSource) streamSource).file;
        // The extension is swapped whatever its case, and every occurrence is replaced.
        // "trip.kml" gives "trip.kmz", "Trip.Kml" gives "Trip.kmz" and "a.kml.bak" gives
        // "a.kmz.bak".
        File file2 = new File(file.getParent(), file.getName().replaceAll("(?i)\\.kml", ".kmz"));
        // If the source is already a zip, or its file is missing, zipSourceTo returns without
        // changes, so source may still point at the original file after this call.
        zipSourceTo(file2);
    }

    /**
     * Wraps the plain source file into a zip with a single entry at the given path, deletes the
     * original file and points source at the archive. It does nothing when the source is already a
     * zip or its file is null or missing. It throws IllegalArgumentException when the source is
     * not a FileSource.
     */
    public void zipSourceTo(File file) throws IOException {
        StreamSource streamSource = this.source;
        if (!(streamSource instanceof FileSource)) {
            throw new IllegalArgumentException("Source must be a FileSource");
        } else if (!streamSource.isZip()) {
            FileSource fileSource = (FileSource) this.source;
            File file2 = fileSource.file;
            if (file2 == null || !file2.exists()) {
                return;
            }
            // Any file already at the destination is removed before the new archive is written
            // there.
            file.delete();
            ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(file));
            // The entry takes the original file name, so trip.kml zipped into trip.kmz holds one
            // entry named trip.kml.
            ZipEntry zipEntry = new ZipEntry(fileSource.file.getName());
            zipOutputStream.putNextEntry(zipEntry);
            InputStream fileInputStream = new FileInputStream(fileSource.file);
            // Copies in 1 KB chunks until read returns a count of zero or less, which is -1 at the
            // end of the stream.
            byte[] bArr = new byte[1024];
            while (true) {
                int read = fileInputStream.read(bArr);
                if (read > 0) {
                    zipOutputStream.write(bArr, 0, read);
                } else {
                    fileInputStream.close();
                    zipOutputStream.closeEntry();
                    zipOutputStream.finish();
                    zipOutputStream.flush();
                    zipOutputStream.close();
                    fileSource.file.delete();
                    // Later saves read this new source, which is how saveAsKmzWithAssets finds the
                    // archive after calling saveAsKmz.
                    this.source = new FileSource(file);
                    return;
                }
            }
        }
    }

    /**
     * Reports the percentage for the current step before counting it. With progress starting at 0
     * and total 4, the calls report 0, 25, 50 and 75; the fourth call raises progress to 4, clears
     * dirty and calls onFinish, so onProgress never reports 100 in that sequence.
     */
    public final void reportProgress(ExportListener exportListener) {
        // The float division keeps the fraction until the cast: progress 1 of total 3 gives
        // 33.33…, which the cast cuts to 33.
        exportListener.onProgress((int) (((float) (this.progress * 100)) / ((float) this.total)));
        int i = this.progress + 1;
        this.progress = i;
        // onFinish fires only on the call that makes progress equal total. Later calls keep
        // counting past it without another onFinish.
        if (i == this.total) {
            this.dirty = false;
            exportListener.onFinish(this);
        }
    }

    /**
     * Rebuilds the source as a KMZ in several steps. A plain file is turned into an archive first;
     * then every existing non-KML entry is copied, the asset icons that markers use are bundled,
     * and the freshly built document is written as doc.kml. A temp file then replaces the archive.
     * It throws IllegalArgumentException for a source that is not a FileSource, or for a name that
     * does not end in .kmz, .kml or .rte.
     */
    public void saveAsKmzWithAssets(Context context) throws IOException, ParserConfigurationException, TransformerException {
        StreamSource streamSource = this.source;
        if (!(streamSource instanceof FileSource)) {
            throw new IllegalArgumentException("Source must be a FileSource");
        }
        // This path is read before any conversion. Once saveAsKmz has moved the data to a .kmz
        // sibling, it is read again below, so the delete and rename at the end target the .kmz.
        File file = ((FileSource) streamSource).file;
        // The extension check ignores case: "ROUTE.RTE" passes, while "route.gpx" falls through to
        // the exception at the end of the method.
        if (file.getName().toLowerCase(Locale.getDefault()).endsWith(".kmz") || file.getName().toLowerCase(Locale.getDefault()).endsWith(".kml") || file.getName().toLowerCase(Locale.getDefault()).endsWith(".rte")) {
            StreamSource streamSource2 = this.source;
            if (streamSource2 == null || !(streamSource2 instanceof FileSource)) {
                throw new IllegalArgumentException("No source file found, saving file from memory or URL/Uri is not supported yet.");
            }
            // After this step, source names the archive that saveAsKmz produced. If the file was
            // missing, that conversion did nothing, and the exists check below skips copying.
            if (!streamSource2.isZip()) {
                saveAsKmz();
            }
            FileSource fileSource = (FileSource) this.source;
            file = fileSource.file;
            // The temp file is made in the target's own directory, so the final rename stays
            // within that directory. Only its unique name is kept: the next line deletes it, and
            // the output stream then creates it afresh.
            File createTempFile = File.createTempFile("tmp_", ".zip", file.getParentFile());
            createTempFile.delete();
            ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(createTempFile));
            if (fileSource.file.exists()) {
                // Copy every entry except the old KML document into the new archive
                ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(fileSource.file));
                for (ZipEntry nextEntry = zipInputStream.getNextEntry(); nextEntry != null; nextEntry = zipInputStream.getNextEntry()) {
                    // Any entry ending in .kml, in any case, is dropped because doc.kml is written
                    // anew below. Images, icons and other files keep their names.
                    if (!nextEntry.getName().toLowerCase(Locale.getDefault()).endsWith(".kml")) {
                        try {
                            // A fresh ZipEntry is created, so only the name of the old entry is
                            // carried over.
                            zipOutputStream.putNextEntry(new ZipEntry(nextEntry.getName()));
                            byte[] bArr = new byte[1024];
                            while (true) {
                                int read = zipInputStream.read(bArr);
                                if (read <= 0) {
                                    break;
                                }
                                zipOutputStream.write(bArr, 0, read);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw e;
                        } catch (Throwable th) {
                            try {
                                zipOutputStream.closeEntry();
                            } catch (IOException unused) {
                            }
                            throw th;
                        }
                        // After a normal copy the entry is closed, and a failure to close it is
                        // ignored.
                        try {
                            zipOutputStream.closeEntry();
                        } catch (IOException unused2) {
                        }
                    }
                    // closeEntry on the input also skips entries that were not read, such as the
                    // dropped .kml ones, so getNextEntry moves on cleanly.
                    zipInputStream.closeEntry();
                }
                zipInputStream.close();
            }
            // Bundle icons referenced from the app assets and point the markers at the bundled copies
            ArrayList arrayList = new ArrayList();
            Iterator it = this.placemarks.iterator();
            while (it.hasNext()) {
                MarkerOverlay markerOverlay = (MarkerOverlay) it.next();
                if (markerOverlay.iconName != null) {
                    String replace = markerOverlay.iconName.replace("assets://", "");
                    String iconName = markerOverlay.iconName;
                    // Only asset icons that are not yet recorded get bundled. Icons with any other
                    // scheme or path stay out of the archive.
                    if (iconName != null && iconName.startsWith("assets://") && !arrayList.contains(replace)) {
                        ZipEntry zipEntry = new ZipEntry(replace);
                        try {
                            zipOutputStream.putNextEntry(zipEntry);
                            InputStream open = context.getAssets().open(replace);
                            byte[] bArr2 = new byte[1024];
                            while (true) {
                                int read2 = open.read(bArr2);
                                if (read2 <= 0) {
                                    break;
                                }
                                zipOutputStream.write(bArr2, 0, read2);
                            }
                            open.close();
                            zipOutputStream.closeEntry();
                        } catch (ZipException e2) {
                            e2.printStackTrace();
                        }
                    }
                    // Every marker that has an icon is given the stripped name, whether or not the
                    // icon was bundled, so its href resolves inside the archive. This also changes
                    // the marker in memory.
                    markerOverlay.setIconName(replace);
                    arrayList.add(replace);
                }
            }
            // The document is built only after the icon names have been rewritten, so the hrefs it
            // contains match the bundled entries.
            Document buildDocument = buildDocument();
            // The new KML entry is always named doc.kml, whatever the old KML entry was called.
            zipOutputStream.putNextEntry(new ZipEntry("doc.kml"));
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(buildDocument), new StreamResult(zipOutputStream));
            zipOutputStream.closeEntry();
            zipOutputStream.finish();
            zipOutputStream.flush();
            zipOutputStream.close();
            // The old archive is deleted only after the new one is fully written and closed. The
            // temp file then takes its path, which source still names.
            file.delete();
            createTempFile.renameTo(file);
            return;
        }
        // Reached only when the extension check above fails.
        throw new IllegalArgumentException("The destination file name must ends with \"" + ".kmz" + "\", \"" + ".kml" + "\" or \"" + ".rte" + "\"");
    }

    /**
     * Builds an in-memory KML DOM from the current lists without touching any file. Under the kml
     * root sits one Document, then an optional ExtendedData element, then Folders named Markers,
     * MultiPolylines, Polylines, Polygons and GroundOverlays, in that order. Each Folder is added
     * even when it holds no Placemark, and features whose visible is false are left out.
     */
    public Document buildDocument() throws ParserConfigurationException {
        Document newDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element createElement5 = newDocument.createElement("kml");
        // The gx: prefix used on element names below resolves through the xmlns:gx attribute set
        // here.
        createElement5.setAttribute("xmlns", "http://www.opengis.net/kml/2.2");
        createElement5.setAttribute("xmlns:gx", "http://www.google.com/kml/ext/2.2");
        Element createElement6 = newDocument.createElement("Document");
        createElement5.appendChild(createElement6);
        if (!this.extendedData.isEmpty()) {
            Element createElement7 = newDocument.createElement("ExtendedData");
            for (Map.Entry<String, String> entry : this.extendedData.entrySet()) {
                Element createElement8 = newDocument.createElement("Data");
                createElement8.setAttribute("name", entry.getKey());
                Element createElement9 = newDocument.createElement("value");
                createElement9.setTextContent(entry.getValue());
                createElement8.appendChild(createElement9);
                createElement7.appendChild(createElement8);
            }
            createElement6.appendChild(createElement7);
        }
        // The root is attached after ExtendedData is built. The folders below are appended to
        // Document, which is already part of the root.
        newDocument.appendChild(createElement5);
        Element createElement10 = newDocument.createElement("Folder");
        Element createElement11 = newDocument.createElement("name");
        createElement11.setTextContent("Markers");
        createElement10.appendChild(createElement11);
        createElement6.appendChild(createElement10);
        Iterator it = this.placemarks.iterator();
        while (it.hasNext()) {
            MarkerOverlay markerOverlay = (MarkerOverlay) it.next();
            if (markerOverlay.visible) {
                Element createElement12 = newDocument.createElement("Placemark");
                // A marker without a position still produces a Placemark, only without Point
                // geometry.
                if (markerOverlay.position != null) {
                    Element createElement13 = newDocument.createElement("Point");
                    Element createElement14 = newDocument.createElement("coordinates");
                    // KML puts longitude first, and the altitude is fixed at 0. Joining a double
                    // onto a string always uses a dot, so latitude 48.2 and longitude 16.37 give
                    // "16.37,48.2,0" in any locale.
                    createElement14.setTextContent(markerOverlay.position.longitude + "," + markerOverlay.position.latitude + "," + 0);
                    createElement13.appendChild(createElement14);
                    createElement12.appendChild(createElement13);
                }
                if (markerOverlay.title != null) {
                    Element createElement15 = newDocument.createElement("name");
                    createElement15.setTextContent(markerOverlay.title);
                    createElement12.appendChild(createElement15);
                }
                if (markerOverlay.snippet != null) {
                    Element createElement16 = newDocument.createElement("description");
                    // A CDATA section keeps the snippet's HTML from being escaped.
                    createElement16.appendChild(newDocument.createCDATASection(markerOverlay.snippet));
                    createElement12.appendChild(createElement16);
                }
                try {
                    Transformer newTransformer = TransformerFactory.newInstance().newTransformer();
                    StringWriter stringWriter = new StringWriter();
                    newTransformer.transform(new DOMSource(createElement12), new StreamResult(stringWriter));
                    stringWriter.toString();
                } catch (TransformerException e) {
                    e.printStackTrace();
                }
                // A Style is written only when at least one of these five fields is set. Each
                // field that is set adds one child to IconStyle, in the order below.
                if (markerOverlay.sortOrder != null || markerOverlay.iconName != null || markerOverlay.opacity != null || markerOverlay.anchor != null || markerOverlay.rotation != null) {
                    Element createElement17 = newDocument.createElement("Style");
                    Element createElement18 = newDocument.createElement("IconStyle");
                    if (markerOverlay.sortOrder != null) {
                        Element createElement19 = newDocument.createElement("color");
                        // sortOrder supplies the IconStyle color through MsaUtils.toKmlColor.
                        createElement19.setTextContent(MsaUtils.toKmlColor(markerOverlay.sortOrder));
                        createElement18.appendChild(createElement19);
                    }
                    if (markerOverlay.iconName != null) {
                        Element createElement20 = newDocument.createElement("Icon");
                        Element createElement21 = newDocument.createElement("href");
                        createElement21.setTextContent(markerOverlay.iconName);
                        createElement20.appendChild(createElement21);
                        createElement18.appendChild(createElement20);
                    }
                    if (markerOverlay.opacity != null) {
                        // The opacity field is written as the heading element, as the plain text
                        // of its value.
                        Element createElement22 = newDocument.createElement("heading");
                        createElement22.setTextContent("" + markerOverlay.opacity);
                        createElement18.appendChild(createElement22);
                    }
                    if (markerOverlay.anchor != null) {
                        // hotSpot carries x and y as given, and its units are the names that
                        // EnumLookups.insetTypeName returns for xUnits and yUnits.
                        Element createElement23 = newDocument.createElement("hotSpot");
                        createElement23.setAttribute("x", markerOverlay.anchor.x + "");
                        createElement23.setAttribute("y", markerOverlay.anchor.y + "");
                        createElement23.setAttribute("xunits", EnumLookups.insetTypeName(markerOverlay.anchor.xUnits) + "");
                        createElement23.setAttribute("yunits", EnumLookups.insetTypeName(markerOverlay.anchor.yUnits) + "");
                        createElement18.appendChild(createElement23);
                    }
                    if (markerOverlay.rotation != null) {
                        // The rotation field is written as the scale element.
                        Element createElement24 = newDocument.createElement("scale");
                        createElement24.setTextContent("" + markerOverlay.rotation);
                        createElement18.appendChild(createElement24);
                    }
                    createElement17.appendChild(createElement18);
                    createElement12.appendChild(createElement17);
                }
                createElement10.appendChild(createElement12);
            }
        }
        Element createElement25 = newDocument.createElement("Folder");
        Element createElement26 = newDocument.createElement("name");
        createElement26.setTextContent("MultiPolylines");
        createElement25.appendChild(createElement26);
        createElement6.appendChild(createElement25);
        Iterator it2 = this.multiPolylines.iterator();
        while (it2.hasNext()) {
            MultiPolylineOverlay multiPolylineOverlay = (MultiPolylineOverlay) it2.next();
            if (multiPolylineOverlay.visible) {
                ArrayList<ArrayList<GeoPoint>> arrayList = multiPolylineOverlay.paths;
                // A multi-polyline whose paths are null or empty produces no Placemark at all.
                if (arrayList != null && !arrayList.isEmpty()) {
                    Element createElement27 = newDocument.createElement("Placemark");
                    if (multiPolylineOverlay.label != null) {
                        Element createElement28 = newDocument.createElement("name");
                        createElement28.setTextContent(multiPolylineOverlay.label);
                        createElement27.appendChild(createElement28);
                    }
                    // width supplies the LineStyle color and opacity the width element, the same
                    // mapping the single polylines use below.
                    if (multiPolylineOverlay.width != null || multiPolylineOverlay.opacity != null) {
                        Element createElement29 = newDocument.createElement("Style");
                        Element createElement30 = newDocument.createElement("LineStyle");
                        if (multiPolylineOverlay.width != null) {
                            Element createElement31 = newDocument.createElement("color");
                            createElement31.setTextContent(MsaUtils.toKmlColor(multiPolylineOverlay.width));
                            createElement30.appendChild(createElement31);
                        }
                        if (multiPolylineOverlay.opacity != null) {
                            Element createElement32 = newDocument.createElement("width");
                            createElement32.setTextContent("" + multiPolylineOverlay.opacity);
                            createElement30.appendChild(createElement32);
                        }
                        createElement29.appendChild(createElement30);
                        createElement27.appendChild(createElement29);
                    }
                    // Each path becomes one gx:Track inside a single gx:MultiTrack, in list order.
                    Element createElement33 = newDocument.createElement("gx:MultiTrack");
                    for (int i = 0; i < multiPolylineOverlay.paths.size(); i++) {
                        Element createElement34 = newDocument.createElement("gx:Track");
                        // All when elements come first, then all gx:coord elements, in the same
                        // point order. gx:Track pairs the n-th when with the n-th coord, so both
                        // loops must walk the path the same way.
                        Iterator<GeoPoint> it3 = multiPolylineOverlay.paths.get(i).iterator();
                        while (it3.hasNext()) {
                            GeoPoint next = it3.next();
                            Element createElement35 = newDocument.createElement("when");
                            Date date = next.timeStamp;
                            // A point without a timestamp still writes an empty when, which keeps
                            // the count of when elements equal to the count of coords.
                            createElement35.setTextContent(date == null ? "" : KmlParser.isoTimestampFormat.format(date));
                            createElement34.appendChild(createElement35);
                        }
                        Iterator<GeoPoint> it4 = multiPolylineOverlay.paths.get(i).iterator();
                        while (it4.hasNext()) {
                            GeoPoint next2 = it4.next();
                            Element createElement36 = newDocument.createElement("gx:coord");
                            // gx:coord separates its values with spaces, longitude first, and adds
                            // altitude only when it is present: "16.37 48.2" or "16.37 48.2
                            // 180.5".
                            StringBuilder sb = new StringBuilder();
                            sb.append(next2.latLng.longitude);
                            sb.append(" ");
                            sb.append(next2.latLng.latitude);
                            sb.append(next2.altitude == null ? "" : " " + next2.altitude);
                            createElement36.setTextContent(sb.toString());
                            createElement34.appendChild(createElement36);
                        }
                        createElement33.appendChild(createElement34);
                    }
                    createElement27.appendChild(createElement33);
                    createElement25.appendChild(createElement27);
                }
            }
        }
        Element createElement37 = newDocument.createElement("Folder");
        Element createElement38 = newDocument.createElement("name");
        createElement38.setTextContent("Polylines");
        createElement37.appendChild(createElement38);
        createElement6.appendChild(createElement37);
        Iterator it5 = this.polylines.iterator();
        while (it5.hasNext()) {
            PolylineOverlay polylineOverlay = (PolylineOverlay) it5.next();
            if (polylineOverlay.visible) {
                ArrayList<GeoPoint> arrayList2 = polylineOverlay.points;
                // A null or empty point list is skipped and writes no Placemark.
                if (arrayList2 != null) {
                    if (arrayList2.isEmpty()) {
                        continue;
                    } else {
                        Element createElement39 = newDocument.createElement("Placemark");
                        if (polylineOverlay.label != null) {
                            Element createElement40 = newDocument.createElement("name");
                            createElement40.setTextContent(polylineOverlay.label);
                            createElement39.appendChild(createElement40);
                        }
                        if (polylineOverlay.width != null || polylineOverlay.opacity != null) {
                            Element createElement41 = newDocument.createElement("Style");
                            Element createElement42 = newDocument.createElement("LineStyle");
                            if (polylineOverlay.width != null) {
                                Element createElement43 = newDocument.createElement("color");
                                createElement43.setTextContent(MsaUtils.toKmlColor(polylineOverlay.width));
                                createElement42.appendChild(createElement43);
                            }
                            if (polylineOverlay.opacity != null) {
                                Element createElement44 = newDocument.createElement("width");
                                createElement44.setTextContent("" + polylineOverlay.opacity);
                                createElement42.appendChild(createElement44);
                            }
                            createElement41.appendChild(createElement42);
                            createElement39.appendChild(createElement41);
                        }
                        // Polylines with any timestamped point are written as a gx:Track, others as a LineString
                        Iterator<GeoPoint> it6 = polylineOverlay.points.iterator();
                        // The scan runs over all points, and a single timestamp is enough to
                        // choose the track form. In that form, the points without a timestamp get
                        // empty when elements.
                        boolean hasTimestamp = false;
                        while (it6.hasNext()) {
                            if (it6.next().timeStamp != null) {
                                hasTimestamp = true;
                            }
                        }
                        if (hasTimestamp) {
                            Element createElement45 = newDocument.createElement("gx:Track");
                            Iterator<GeoPoint> it7 = polylineOverlay.points.iterator();
                            while (it7.hasNext()) {
                                GeoPoint next3 = it7.next();
                                Element createElement46 = newDocument.createElement("when");
                                Date date2 = next3.timeStamp;
                                createElement46.setTextContent(date2 == null ? "" : KmlParser.isoTimestampFormat.format(date2));
                                createElement45.appendChild(createElement46);
                            }
                            Iterator<GeoPoint> it8 = polylineOverlay.points.iterator();
                            while (it8.hasNext()) {
                                GeoPoint next4 = it8.next();
                                Element createElement47 = newDocument.createElement("gx:coord");
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append(next4.latLng.longitude);
                                sb2.append(" ");
                                sb2.append(next4.latLng.latitude);
                                sb2.append(next4.altitude == null ? "" : " " + next4.altitude);
                                createElement47.setTextContent(sb2.toString());
                                createElement45.appendChild(createElement47);
                            }
                            createElement39.appendChild(createElement45);
                        } else {
                            Element createElement48 = newDocument.createElement("LineString");
                            Element createElement49 = newDocument.createElement("coordinates");
                            // LineString coordinates are comma-joined tuples separated by spaces,
                            // with a trailing space. The points (lat 1.0, lon 2.0) and (lat 3.0,
                            // lon 4.0, alt 5.0) give "2.0,1.0 4.0,3.0,5.0 ".
                            StringBuilder sb3 = new StringBuilder();
                            Iterator<GeoPoint> it9 = polylineOverlay.points.iterator();
                            while (it9.hasNext()) {
                                GeoPoint next5 = it9.next();
                                sb3.append(next5.latLng.longitude);
                                sb3.append(",");
                                sb3.append(next5.latLng.latitude);
                                if (next5.altitude != null) {
                                    sb3.append(",");
                                    sb3.append(next5.altitude);
                                }
                                sb3.append(" ");
                            }
                            // Only the LineString form carries gx:drawOrder, taken from the
                            // z-index that sortByZIndex assigns. The gx:Track form writes none.
                            Element createElement50 = newDocument.createElement("gx:drawOrder");
                            createElement50.setTextContent(polylineOverlay.zIndex + "");
                            createElement48.appendChild(createElement50);
                            createElement49.setTextContent(sb3.toString());
                            createElement48.appendChild(createElement49);
                            createElement39.appendChild(createElement48);
                        }
                        createElement37.appendChild(createElement39);
                    }
                }
            }
        }
        Element createElement52 = newDocument.createElement("Folder");
        Element createElement53 = newDocument.createElement("name");
        createElement53.setTextContent("Polygons");
        createElement52.appendChild(createElement53);
        createElement6.appendChild(createElement52);
        Iterator it10 = this.polygons.iterator();
        while (it10.hasNext()) {
            PolygonOverlay polygonOverlay = (PolygonOverlay) it10.next();
            if (polygonOverlay.visible) {
                Element createElement54 = newDocument.createElement("Placemark");
                if (polygonOverlay.label != null) {
                    Element createElement55 = newDocument.createElement("name");
                    createElement55.setTextContent(polygonOverlay.label);
                    createElement54.appendChild(createElement55);
                }
                // Without vertices the Placemark is still written, carrying only a name and a
                // style.
                if (polygonOverlay.vertices != null) {
                    Element createElement56 = newDocument.createElement("Polygon");
                    Element createElement57 = newDocument.createElement("outerBoundaryIs");
                    Element createElement58 = newDocument.createElement("LinearRing");
                    Element createElement59 = newDocument.createElement("coordinates");
                    StringBuilder sb4 = new StringBuilder();
                    // Each outer vertex is written as "lon,lat,0 ", with altitude fixed at 0, in
                    // the order stored.
                    Iterator<LatLng> it11 = polygonOverlay.vertices.iterator();
                    while (it11.hasNext()) {
                        LatLng next6 = it11.next();
                        sb4.append(next6.longitude);
                        sb4.append(",");
                        sb4.append(next6.latitude);
                        sb4.append(",0 ");
                    }
                    createElement59.setTextContent(sb4.toString());
                    createElement58.appendChild(createElement59);
                    createElement57.appendChild(createElement58);
                    createElement56.appendChild(createElement57);
                    // holes is iterated with no null check, so it must be non-null whenever
                    // vertices is. Each hole becomes its own innerBoundaryIs, in the same format
                    // as the outer ring.
                    for (ArrayList<LatLng> arrayList3 : polygonOverlay.holes) {
                        Element createElement60 = newDocument.createElement("innerBoundaryIs");
                        Element createElement61 = newDocument.createElement("LinearRing");
                        Element createElement62 = newDocument.createElement("coordinates");
                        StringBuilder sb5 = new StringBuilder();
                        Iterator<LatLng> it12 = arrayList3.iterator();
                        while (it12.hasNext()) {
                            LatLng latLng = it12.next();
                            sb5.append(latLng.longitude);
                            sb5.append(",");
                            sb5.append(latLng.latitude);
                            sb5.append(",0 ");
                        }
                        createElement62.setTextContent(sb5.toString());
                        createElement61.appendChild(createElement62);
                        createElement60.appendChild(createElement61);
                        createElement56.appendChild(createElement60);
                    }
                    // gx:drawOrder goes inside Polygon, after the boundaries, and is taken from
                    // zIndex.
                    Element createElement63 = newDocument.createElement("gx:drawOrder");
                    createElement63.setTextContent(polygonOverlay.zIndex + "");
                    createElement56.appendChild(createElement63);
                    createElement54.appendChild(createElement56);
                }
                // strokeColor becomes the PolyStyle color, with fill set to 1. fillColor and
                // opacity become the LineStyle color and width. The Style element is written only
                // when at least one of these three fields is set.
                if (polygonOverlay.strokeColor != null || polygonOverlay.fillColor != null || polygonOverlay.opacity != null) {
                    Element createElement64 = newDocument.createElement("Style");
                    if (polygonOverlay.strokeColor != null) {
                        Element createElement65 = newDocument.createElement("PolyStyle");
                        Element createElement66 = newDocument.createElement("color");
                        createElement66.setTextContent(MsaUtils.toKmlColor(polygonOverlay.strokeColor));
                        createElement65.appendChild(createElement66);
                        Element createElement67 = newDocument.createElement("fill");
                        createElement67.setTextContent("1");
                        createElement65.appendChild(createElement67);
                        createElement64.appendChild(createElement65);
                    }
                    if (polygonOverlay.fillColor != null || polygonOverlay.opacity != null) {
                        Element createElement68 = newDocument.createElement("LineStyle");
                        if (polygonOverlay.fillColor != null) {
                            Element createElement69 = newDocument.createElement("color");
                            createElement69.setTextContent(MsaUtils.toKmlColor(polygonOverlay.fillColor));
                            createElement68.appendChild(createElement69);
                        }
                        if (polygonOverlay.opacity != null) {
                            Element createElement70 = newDocument.createElement("width");
                            createElement70.setTextContent("" + polygonOverlay.opacity);
                            createElement68.appendChild(createElement70);
                        }
                        createElement64.appendChild(createElement68);
                    }
                    createElement54.appendChild(createElement64);
                }
                createElement52.appendChild(createElement54);
            }
        }
        Element createElement71 = newDocument.createElement("Folder");
        Element createElement72 = newDocument.createElement("name");
        createElement72.setTextContent("GroundOverlays");
        createElement71.appendChild(createElement72);
        createElement6.appendChild(createElement71);
        Iterator it13 = this.groundOverlays.iterator();
        while (it13.hasNext()) {
            RectangleOverlay rectangleOverlay = (RectangleOverlay) it13.next();
            // Visibility is logged for every ground overlay, hidden ones included.
            StringBuilder sb6 = new StringBuilder();
            sb6.append("ground overlay, visible: ");
            // it14 and element only hold the iterator and the folder across the branch and are put
            // back unchanged, so the loop keeps walking the same iterator.
            Iterator it14 = it13;
            Element element = createElement71;
            boolean visible = rectangleOverlay.visible;
            sb6.append(visible);
            Log.i(KmlWriter.class.getName(), sb6.toString());
            if (!visible) {
                it13 = it14;
                createElement71 = element;
            } else {
                Element createElement73 = newDocument.createElement("GroundOverlay");
                // This drawOrder has no gx prefix, unlike the one on polylines and polygons, and
                // it comes first, before the name.
                Element createElement74 = newDocument.createElement("drawOrder");
                createElement74.setTextContent(rectangleOverlay.zIndex + "");
                createElement73.appendChild(createElement74);
                if (rectangleOverlay.label != null) {
                    Log.i(KmlWriter.class.getName(), "- name not null");
                    Element createElement75 = newDocument.createElement("name");
                    createElement75.setTextContent(rectangleOverlay.label);
                    createElement73.appendChild(createElement75);
                }
                if (rectangleOverlay.bounds != null) {
                    Log.i(KmlWriter.class.getName(), "- bounds not null");
                    // LatLonBox takes north and east from the northEast corner, and south and west
                    // from the southWest corner.
                    Element createElement76 = newDocument.createElement("LatLonBox");
                    Element createElement77 = newDocument.createElement("north");
                    Element createElement78 = newDocument.createElement("south");
                    Element createElement79 = newDocument.createElement("east");
                    Element createElement80 = newDocument.createElement("west");
                    createElement77.setTextContent(rectangleOverlay.bounds.northEast.latitude + "");
                    createElement78.setTextContent(rectangleOverlay.bounds.southWest.latitude + "");
                    createElement79.setTextContent(rectangleOverlay.bounds.northEast.longitude + "");
                    createElement80.setTextContent(rectangleOverlay.bounds.southWest.longitude + "");
                    createElement76.appendChild(createElement77);
                    createElement76.appendChild(createElement78);
                    createElement76.appendChild(createElement79);
                    createElement76.appendChild(createElement80);
                    createElement73.appendChild(createElement76);
                }
                // The title field supplies the image href.
                if (rectangleOverlay.title != null) {
                    Log.i(KmlWriter.class.getName(), "- image url not null");
                    Element createElement81 = newDocument.createElement("Icon");
                    Element createElement82 = newDocument.createElement("href");
                    createElement82.setTextContent(rectangleOverlay.title);
                    createElement81.appendChild(createElement82);
                    createElement73.appendChild(createElement81);
                }
                if (rectangleOverlay.opacity != null) {
                    Log.i(KmlWriter.class.getName(), "- transparency not null");
                    Element createElement83 = newDocument.createElement("color");
                    // Alpha channel from the transparency, white tint
                    String hexString = Integer.toString((int) ((1.0f - rectangleOverlay.opacity.floatValue()) * 255.0f), 16);
                    StringBuilder sb7 = new StringBuilder();
                    // Pads a single hex digit so alpha always takes two characters.
                    sb7.append(hexString.length() == 1 ? "0" : "");
                    sb7.append(hexString);
                    sb7.append("ffffff");
                    createElement83.setTextContent(sb7.toString());
                    createElement73.appendChild(createElement83);
                }
                createElement71 = element;
                // element is the GroundOverlays folder, saved before the branch.
                createElement71.appendChild(createElement73);
                it13 = it14;
            }
        }
        return newDocument;
    }

    /**
     * Reorders the ground overlays, polygons, polylines and multi-polylines together by the order
     * of FeatureZIndexComparator and gives them consecutive z-indices starting at i; placemarks
     * are not touched. When there are no such features it returns early, and zIndexBase keeps its
     * old value.
     */
    public void sortByZIndex(int i) {
        ArrayList arrayList = new ArrayList();
        // The lists are joined in the order ground overlays, polygons, polylines, multi-polylines.
        // Collections.sort is stable, so features the comparator treats as equal keep this order.
        arrayList.addAll(this.groundOverlays);
        arrayList.addAll(this.polygons);
        arrayList.addAll(this.polylines);
        arrayList.addAll(this.multiPolylines);
        if (arrayList.size() == 0) {
            return;
        }
        Collections.sort(arrayList, new FeatureZIndexComparator());
        // zIndexBase is set only after the early return, so it reflects the last sort that had
        // features.
        this.zIndexBase = i;
        // The lists are cleared in place and refilled below, so any other holder of these list
        // objects sees the new order.
        this.groundOverlays.clear();
        this.polygons.clear();
        this.polylines.clear();
        this.multiPolylines.clear();
        // Reassign consecutive z-indices starting at the base, in sorted order
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            Object obj = arrayList.get(i2);
            // Each feature came from one of the four typed lists, so it lands in one of these
            // branches and goes back to its own list, now in sorted order. With base 100 and the
            // sorted order polygon, ground overlay, polyline, the features get 100, 101 and 102,
            // and each list holds its features in that order.
            if (obj instanceof RectangleOverlay) {
                RectangleOverlay rectangleOverlay = (RectangleOverlay) obj;
                rectangleOverlay.setZIndex(this.zIndexBase.intValue() + i2);
                this.groundOverlays.add(rectangleOverlay);
            } else if (obj instanceof PolygonOverlay) {
                PolygonOverlay polygonOverlay = (PolygonOverlay) obj;
                polygonOverlay.setZIndex(this.zIndexBase.intValue() + i2);
                this.polygons.add(polygonOverlay);
            } else if (obj instanceof PolylineOverlay) {
                PolylineOverlay polylineOverlay = (PolylineOverlay) obj;
                polylineOverlay.setZIndex(this.zIndexBase.intValue() + i2);
                this.polylines.add(polylineOverlay);
            } else if (obj instanceof MultiPolylineOverlay) {
                MultiPolylineOverlay multiPolylineOverlay = (MultiPolylineOverlay) obj;
                multiPolylineOverlay.setZIndex(this.zIndexBase.intValue() + i2);
                this.multiPolylines.add(multiPolylineOverlay);
            }
        }
        this.zIndexBase.intValue();
    }

    /**
     * Recomputes bounds from every feature in all five lists, hidden ones included. Each feature's
     * geometry field (bounds, vertices, points, position or paths) is read without a null check,
     * so each of these must be set.
     */
    public void updateBounds() {
        BoundingBox.Builder builder = new BoundingBox.Builder();
        Iterator<RectangleOverlay> it = this.groundOverlays.iterator();
        while (it.hasNext()) {
            RectangleOverlay next = it.next();
            // Including both corners of a ground overlay is enough to cover the whole rectangle.
            builder.include(next.bounds.northEast);
            builder.include(next.bounds.southWest);
        }
        Iterator<PolygonOverlay> it2 = this.polygons.iterator();
        while (it2.hasNext()) {
            Iterator<LatLng> it3 = it2.next().vertices.iterator();
            while (it3.hasNext()) {
                builder.include(it3.next());
            }
        }
        Iterator<PolylineOverlay> it4 = this.polylines.iterator();
        while (it4.hasNext()) {
            Iterator<GeoPoint> it5 = it4.next().points.iterator();
            while (it5.hasNext()) {
                GeoPoint next2 = it5.next();
                builder.include(next2.latLng);
            }
        }
        Iterator<MarkerOverlay> it6 = this.placemarks.iterator();
        while (it6.hasNext()) {
            MarkerOverlay next3 = it6.next();
            builder.include(next3.position);
        }
        Iterator<MultiPolylineOverlay> it7 = this.multiPolylines.iterator();
        while (it7.hasNext()) {
            Iterator<ArrayList<GeoPoint>> it8 = it7.next().paths.iterator();
            while (it8.hasNext()) {
                Iterator<GeoPoint> it9 = it8.next().iterator();
                while (it9.hasNext()) {
                    GeoPoint next4 = it9.next();
                    builder.include(next4.latLng);
                }
            }
        }
        try {
            this.bounds = builder.build();
        } catch (IllegalStateException unused) {
            // Nothing to include: fall back to the whole world
            builder.include(new LatLng(90.0d, 180.0d));
            builder.include(new LatLng(-90.0d, -180.0d));
            this.bounds = builder.build();
        }
    }

    /**
     * Single-method callback that is handed a Bitmap once it is ready.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * reportProgress calls onProgress with each step's percentage, and calls onFinish with this
     * writer once progress reaches total.
     */
    public interface ExportListener {
        void onFinish(KmlWriter kmlWriter);

        void onProgress(int i);

        void onStart();
    }
}
