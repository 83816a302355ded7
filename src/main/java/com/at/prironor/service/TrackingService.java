/*
 * Records device locations in a foreground service and turns the recorded track into KML or KMZ
 * output. Each location reported by the tracker is appended as one line to a locations file and
 * one line to a parallel time-stamps file, and a "-" line in both marks a segment break.
 * readTrackPoints reads the two files in step to rebuild the segments, and
 * createPolylinesPlacemark turns them into a gx:MultiTrack placemark. exportKml and mergeIntoTrek
 * combine that placemark with marker placemarks from the workspace markers KMZ and with photos
 * from the workspace photo directory. onStartCommand must run first to create the location client
 * and tracker; pause and stop requests arrive as broadcasts that tear these down and stop the
 * service.
 */
package com.at.prironor.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Pair;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.StartTrackingShortcutDummyActivity;
import com.at.msa.utils.GeoPoint;
import com.at.msa.utils.LatLng;
import com.at.msa.utils.MsaUtils;

import app.prironor.api.AltitudeUtils;
import app.prironor.api.LocationTracker;
import app.mapdb.AppPreferences;
import app.mapdb.WorkspaceFiles;
import app.doc.KmlParser;
import app.doc.util.Utils;

import shared.utils.CommonUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.acra.ACRA;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The service is both the connection-callback object of the Google API client and the listener of
 * its LocationTracker, so connection and location events arrive in the override methods below.
 */
public class TrackingService extends Service implements GoogleApiClient.ConnectionCallbacks, LocationTracker.LocationListener {
	/**
	 * Used both to write time-stamp lines in appendLocation and to parse them back in
	 * readTrackPoints, so changing the pattern breaks reading files written before the change;
	 * epoch time 0 is written as "1970-01-01T00:00:00Z".
	 */
	public static final SimpleDateFormat isoTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

	// The 'Z' suffix stands for UTC, as the KML reader takes it
	static {
		isoTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	/**
	 * Created anew by each onStartCommand and unregistered by itself when a pause or stop request
	 * arrives.
	 */
	public BroadcastReceiver receiver;
	/**
	 * Built and connected in onStartCommand; null before that.
	 */
	public GoogleApiClient locationClient;
	/**
	 * Created in onStartCommand; onConnected and onDestroy use it without a null check, so they
	 * rely on onStartCommand having run.
	 */
	public LocationTracker locationTracker;
	/**
	 * Resolved in onCreate; appendLocation and the pause handler skip all file work while this or
	 * timeStampsFile is null.
	 */
	public File locationsFile;
	public File timeStampsFile;
	/**
	 * The same binder is returned to every client that binds.
	 */
	public final IBinder binder = new LocalBinder();

	/**
	 * Builds a fresh KML document in memory (a kml root, a Document, a Polylines folder with the
	 * recorded track and a Markers folder with copies of the workspace markers) and writes it to
	 * the given path as a zip holding doc.kml, the non-KML entries of the markers file and every
	 * photo_N.jpg from the photos directory. Any exception, checked or not, leaves the method
	 * unwrapped through sneakyThrow.
	 */
	public static void exportKml(Context context, File dir) {
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			XPath xPath = XPathFactory.newInstance().newXPath();

			Document d = dBuilder.newDocument();

			// Create root "kml" element
			Element kmlElement = d.createElement("kml");
			kmlElement.setAttribute("xmlns", "http://www.opengis.net/kml/2.2");
			// The gx prefix must be declared because createPolylinesPlacemark emits gx:MultiTrack,
			// gx:Track and gx:coord elements.
			kmlElement.setAttribute("xmlns:gx", "http://www.google.com/kml/ext/2.2");
			d.appendChild(kmlElement);

			// Create a "Document" data element
			Element documentElement = d.createElement("Document");
			kmlElement.appendChild(documentElement);

			// Write new polylines
			Node polylinesFolder = TrackingService.getOrCreateFolder(xPath, d, "Polylines");
			// In a new document no folder exists yet, so getOrCreateFolder creates it under the
			// Document element built above.
			polylinesFolder.appendChild(TrackingService.createPolylinesPlacemark(context, d));

			// Export markers and copy photos to kmz
			Node markersFolder = TrackingService.getOrCreateFolder(xPath, d, "Markers");
			// The markers come from a separately parsed document, so each is deep-copied into d
			// with importNode before it can be appended here.
			ArrayList<Element> markerPlacemarks = TrackingService.readMarkerPlacemarks(dBuilder, xPath, context);
			for (Element markerPlacemark : markerPlacemarks) {
				Element placemark = (Element) d.importNode(markerPlacemark, true);

				NodeList linksList = placemark.getElementsByTagName("description");
				// Only the first description element of a placemark is rewritten; a placemark
				// without one is copied unchanged.
				Node descriptionNode = linksList.item(0);
				if (descriptionNode != null) {
					// Split the description into its text and its links
					Pair<String, ArrayList<String>> descriptionPieces = CommonUtils.parseMarkerDescription(descriptionNode.getTextContent());
					String description = descriptionPieces.first;
					ArrayList<String> links = descriptionPieces.second;

					// Fix links
					if (!links.isEmpty()) {
						for (int i = 0; i < links.size(); i++) {
							if (links.get(i).startsWith("file://")) {
								File file = new File(links.get(i).replace("file://", ""));
								links.set(i, "photos/" + file.getName());
							}
						}
						// The description is rebuilt only when it has links; otherwise its plain
						// text is kept.
						description = CommonUtils.buildMarkerHtml(description, links);
					}

					Node fixedDescription = d.createElement("description");
					// CDATA keeps the HTML built for the description as text, so its tags are not
					// parsed as KML elements.
					fixedDescription.appendChild(d.createCDATASection(description));

					// Replace description node
					placemark.removeChild(descriptionNode);
					// Removing and re-appending moves the description to the end of the
					// placemark's children.
					placemark.appendChild(fixedDescription);
				}

				// Write it
				markersFolder.appendChild(placemark);
				try {
					Transformer transformer = TransformerFactory.newInstance().newTransformer();
					StringWriter stringWriter = new StringWriter();
					StreamResult result = new StreamResult(stringWriter);
					transformer.transform(new DOMSource(placemark), result);
					stringWriter.toString();
				} catch (TransformerException ex) {
					ex.printStackTrace();
				}
			}

			// Create a new zip output stream
			ZipOutputStream outputStream = new ZipOutputStream(new FileOutputStream(dir));

			// Write the KML document
			outputStream.putNextEntry(new ZipEntry("doc.kml"));
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			DOMSource source = new DOMSource(d);
			StreamResult result = new StreamResult(outputStream);
			transformer.transform(source, result);

			// Re-write original zip entries
			TrackingService.copyNonKmlEntries(WorkspaceFiles.markersFile(context), outputStream);
			// A start index of -1 keeps each photo's number, matching the links rewritten above.
			TrackingService.addPhotosToZip(context, outputStream, -1);

			// Finish writing file
			outputStream.closeEntry();
			outputStream.finish();
			outputStream.flush();
			outputStream.close();

		} catch (Throwable th) {
			// sneakyThrow never returns; the throw keyword only satisfies the compiler.
			throw sneakyThrow(th);
		}
	}

	/**
	 * Adds the recorded track and the workspace markers to an existing trek file. A plain KML file
	 * is parsed, extended and overwritten in place; a zipped trek has its KML entry extended, its
	 * marker photo links renumbered above the highest photo index it already holds, and is then
	 * rebuilt in a temp file that replaces the original by renaming. Failures propagate unwrapped
	 * through sneakyThrow.
	 */
	public static void mergeIntoTrek(Context context, File destination) {
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			XPath xPath = XPathFactory.newInstance().newXPath();

			if (!Utils.isZipFile(destination)) {
				Document document = dBuilder.parse(destination);

				// Add polylines and markers
				Node polylinesFolder = TrackingService.getOrCreateFolder(xPath, document, "Polylines");
				polylinesFolder.appendChild(TrackingService.createPolylinesPlacemark(context, document));

				Node markersFolder = TrackingService.getOrCreateFolder(xPath, document, "Markers");
				// In this branch the markers are copied with their links unchanged and no photos
				// are written.
				ArrayList<Element> markerPlacemarks = TrackingService.readMarkerPlacemarks(dBuilder, xPath, context);
				for (Element markerPlacemark : markerPlacemarks) {
					Element placemark = (Element) document.importNode(markerPlacemark, true);
					markersFolder.appendChild(placemark);
				}

				// Opening this stream truncates the destination, so it must come after the parse
				// above.
				FileOutputStream fileOutputStream = new FileOutputStream(destination);

				// Transform document into a KML file
				Transformer tf = TransformerFactory.newInstance().newTransformer();
				DOMSource domSource = new DOMSource(document);
				StreamResult streamResult = new StreamResult(fileOutputStream);
				tf.transform(domSource, streamResult);

				fileOutputStream.close();
			} else {
				// Parse original KMZ file
				ZipFile file = new ZipFile(destination);
				// A missing KML entry is written into a separate temp file so the destination keeps its entries
				File emptyKmz = File.createTempFile("tmp_", ".kmz", WorkspaceFiles.tempDirectory(context));
				// The KML template is written into emptyKmz only when the trek has no ".kml"
				// entry; the check below then reads from that temp zip, which does have one. When
				// the trek has its own entry, emptyKmz stays empty and is deleted after parsing.
				ZipEntry kmlEntry = TrackingService.getOrCreateKmlEntry(emptyKmz, file);
				if (file.getEntry(kmlEntry.getName()) == null) {
					file = new ZipFile(emptyKmz);
				}
				Document document = dBuilder.parse(file.getInputStream(kmlEntry));
				emptyKmz.delete();

				// Fix kml attributes
				Node kmlNode = (Node) xPath.evaluate("/kml", document, XPathConstants.NODE);
				((Element) kmlNode).setAttribute("xmlns:gx", "http://www.google.com/kml/ext/2.2");

				// Write new polylines
				Node polylinesFolder = TrackingService.getOrCreateFolder(xPath, document, "Polylines");
				polylinesFolder.appendChild(TrackingService.createPolylinesPlacemark(context, document));

				// Read markers from this track and import placemarks into the new document
				// But also rename photos and adjust link in descriptions
				int highestIndex = CommonUtils.findHighestPhotoIndex(destination);	// Find highest photo index to merge with existing photos
				Node markersFolder = TrackingService.getOrCreateFolder(xPath, document, "Markers");
				ArrayList<Element> markerPlacemarks = TrackingService.readMarkerPlacemarks(dBuilder, xPath, context);
				for (Element markerPlacemark : markerPlacemarks) {
					Element placemark = (Element) document.importNode(markerPlacemark, true);

					if (highestIndex >= -1) {
						NodeList linksList = placemark.getElementsByTagName("description");
						Node descriptionNode = linksList.item(0);
						if (descriptionNode != null) {
							// Split the description into its text and its links
							Pair<String, ArrayList<String>> descriptionPieces = CommonUtils.parseMarkerDescription(descriptionNode.getTextContent());
							String description = descriptionPieces.first;
							ArrayList<String> links = descriptionPieces.second;

							// Fix links to photos
							for (int i = 0; i < links.size(); i++) {
								String link = links.get(i).substring(7);
								File file2 = new File(link);
								String name = file2.getName();
								if (name.startsWith("photo_") && name.endsWith(".jpg")) {
									Integer index = null;
									try {
										// For "photo_12.jpg" the text between the six-character
										// "photo_" and the four-character ".jpg" is "12".
										index = Integer.parseInt(name.substring(6, name.length() - 4));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									// With highestIndex 4, photo_0 becomes photo_5 and photo_2
									// becomes photo_7, the same names addPhotosToZip writes for
									// those files when given highestIndex; links to other names
									// are kept.
									int newIndex = highestIndex + 1 + index;
									links.set(i, "photos/photo_" + newIndex + ".jpg");
								}
							}
							// Unlike exportKml, the description is rebuilt here even when it has
							// no links.
							description = CommonUtils.buildMarkerHtml(description, links);

							Node fixedDescription = document.createElement("description");
							fixedDescription.appendChild(document.createCDATASection(description));

							// Replace description node
							placemark.removeChild(descriptionNode);
							placemark.appendChild(fixedDescription);
						}
					}

					// Write it
					markersFolder.appendChild(placemark);
				}

				// Write the new KML document
				File output = File.createTempFile("tmp_", ".kmz", WorkspaceFiles.tempDirectory(context));
				ZipOutputStream outputStream = new ZipOutputStream(new FileOutputStream(output));

				// Write the KML document
				outputStream.putNextEntry(new ZipEntry("doc.kml"));
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				DOMSource source = new DOMSource(document);
				StreamResult result = new StreamResult(outputStream);
				transformer.transform(source, result);

				// Re-write original zip entries
				TrackingService.copyNonKmlEntries(WorkspaceFiles.markersFile(context), outputStream);
				// Markers-file entries are copied before the trek's own, so when both hold an
				// entry with the same name, the markers file's copy is the one kept.
				TrackingService.copyNonKmlEntries(destination, outputStream);
				// Photos get names shifted past highestIndex, so they sit beside the trek's
				// existing numbered photos.
				TrackingService.addPhotosToZip(context, outputStream, highestIndex);

				// Finish writing file
				outputStream.closeEntry();
				outputStream.finish();
				outputStream.flush();
				outputStream.close();

				// All done, replace original KMZ file
				File destParent = destination.getParentFile();
				String name = destination.getName();
				// "trek.kmz" becomes "trek.<millis>.kmz"; a name without ".kmz" gets ".<millis>"
				// appended.
				File backup = new File(destParent, name.endsWith(".kmz") ? name.replace(".kmz", ("." + new Date().getTime() + ".kmz")) : (name + "." + new Date().getTime()));
				// The original is moved aside before the temp file takes its name and the backup
				// is deleted only once the new file is in place; each failed step raises
				// IOException and leaves the backup or temp file on disk.
				if (!destination.renameTo(backup)) {
					throw new IOException("Unable to save trek (error renaming destination to backup).");
				}
				if (!output.renameTo(destination)) {
					throw new IOException("Unable to save trek (error renaming temp file to destination).");
				}
				if (!backup.delete()) {
					throw new IOException("Unable to save trek (error deleting backup).");
				}
			}
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}

	/**
	 * Looks for a Folder whose name child equals folderName directly under /kml/Document and, when
	 * none exists, creates it (and a Document under the root if needed) at the end of the
	 * Document. The default DocumentBuilderFactory is not namespace-aware, so the unprefixed path
	 * matches even when the root declares the KML default namespace. folderName is placed inside
	 * single quotes in the XPath expression.
	 */
	public static Node getOrCreateFolder(XPath xPath, Document d, String folderName) throws KmlParser.InvalidKmlException, XPathExpressionException {
		// Define a new XPath expression
		String expression = "/kml/Document/Folder[name='" + folderName + "']";
		Node foundFolder = (Node) xPath.evaluate(expression, d, XPathConstants.NODE);
		if (foundFolder == null) {
			// We did not find any folder, try to add to a "Document" node
			Element kmlElement = d.getDocumentElement();
			if (kmlElement.getNodeName().equals("kml")) {
				// The relative path picks the first Document child of the root.
				Node documentElement = (Node) xPath.evaluate("Document", kmlElement, XPathConstants.NODE);
				if (documentElement == null) {
					// create document element
					Element docNode = d.createElement("Document");
					kmlElement.appendChild(docNode);
					documentElement = docNode;
				}

				// Create a targeted folder
				Element folder = d.createElement("Folder");
				Element name = d.createElement("name");
				name.setTextContent(folderName);
				folder.appendChild(name);

				// Append new folder
				documentElement.appendChild(folder);
				foundFolder = folder;
			} else {
				// A root with any other name cannot hold the expected folder structure, so the
				// caller gets InvalidKmlException.
				throw new KmlParser.InvalidKmlException("The first node of a KML file must be a \"<" + "kml" + ">\" node.");
			}
		}
		return foundFolder;
	}

	/**
	 * Scans the running services reported by ActivityManager for one that was started, runs in the
	 * process named after this package and has this class name. On newer platform versions
	 * getRunningServices lists only the caller's own services, which covers this check.
	 */
	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String serviceClass = TrackingService.class.getName();
		String serviceProcess = context.getApplicationContext().getPackageName();
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (service.started && serviceProcess.equals(service.process)
					&& serviceClass.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first entry whose name ends with ".kml", matched case-sensitively, unlike the
	 * lower-cased check in copyNonKmlEntries. When there is none it overwrites wsFile with a zip
	 * holding only a minimal doc.kml and returns that entry; the caller then has to read it from
	 * wsFile, because wsZipFile still reflects the old contents.
	 */
	public static ZipEntry getOrCreateKmlEntry(File wsFile, ZipFile wsZipFile) throws IOException {
		// Find the KML entry
		ZipEntry kmlEntry = null;
		Enumeration<? extends ZipEntry> entries = wsZipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry tEntry = entries.nextElement();
			if (tEntry.getName().endsWith(".kml")) {
				kmlEntry = tEntry;
				break;
			}
		}

		// If we did not find the KML entry, write an empty KML document into the file
		if (kmlEntry == null) {
			kmlEntry = new ZipEntry("doc.kml");
			ZipOutputStream tempOutputStream = new ZipOutputStream(new FileOutputStream(wsFile));
			tempOutputStream.putNextEntry(kmlEntry);
			tempOutputStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\"><Document></Document></kml>".getBytes(Charset.forName("UTF-8")));
			tempOutputStream.closeEntry();
			tempOutputStream.finish();
			tempOutputStream.flush();
			tempOutputStream.close();
		}

		return kmlEntry;
	}

	/**
	 * Streams every entry whose lower-cased name does not end in ".kml" into outputStream under
	 * the same name, using a 1 KB buffer; a missing wsFile copies nothing, and outputStream is
	 * left open for further entries.
	 */
	public static void copyNonKmlEntries(File wsFile, ZipOutputStream outputStream) throws IOException {
		if (wsFile.exists()) {
			ZipInputStream wsZipInputStream = new ZipInputStream(new FileInputStream(wsFile));
			ZipEntry wsEntry = wsZipInputStream.getNextEntry();
			while (wsEntry != null) {
				if (!wsEntry.getName().toLowerCase(Locale.getDefault()).endsWith(".kml")) {
					// Tells a failure of putNextEntry itself, such as a duplicate name, apart from
					// a failure while copying bytes.
					boolean added = false;
					try {
						outputStream.putNextEntry(new ZipEntry(wsEntry.getName()));
						added = true;

						byte[] buffer = new byte[1024];
						int length;
						while ((length = wsZipInputStream.read(buffer)) > 0) {
							outputStream.write(buffer, 0, length);
						}
					} catch (IOException ex) {
						ex.printStackTrace();
						// A name already written (putNextEntry refuses it) keeps its first copy
						if (added || !(ex instanceof ZipException)) {
							throw ex;
						}
					} finally {
						try {
							// Closing the entry in finally lets the next putNextEntry start even
							// after a skipped duplicate.
							outputStream.closeEntry();
						} catch (IOException e) {
							// Ignore close failure
						}
					}
				}
				// Moves the input past any unread bytes of the current entry, including skipped
				// KML entries.
				wsZipInputStream.closeEntry();
				wsEntry = wsZipInputStream.getNextEntry();
			}
			wsZipInputStream.close();
		}
	}

	/**
	 * Writes each photo_N.jpg in the photos directory as "photos/photo_M.jpg", where M is N when
	 * photoStartIndex is -1 or lower and N + photoStartIndex + 1 otherwise. Other file names and
	 * non-integer N are skipped, a null listing (missing directory or I/O error) writes nothing,
	 * and entries follow the order listFiles returns.
	 */
	public static void addPhotosToZip(Context context, ZipOutputStream outputStream, int photoStartIndex) throws IOException {
		File photosDir = WorkspaceFiles.photosDirectory(context);
		File[] photosFileArray = photosDir.listFiles();
		if (photosFileArray != null) {
			for (File photo : photosFileArray) {
				// We might write over existing photos here
				String name = photo.getName();
				if (name.startsWith("photo_") && name.endsWith(".jpg")) {
					Integer index = null;
					try {
						index = Integer.parseInt(name.substring(6, name.length() - 4));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if (index != null) {
						if (photoStartIndex > -1) {
							// With photoStartIndex 4, photo_0.jpg is stored as photos/photo_5.jpg.
							index += photoStartIndex + 1;
						}
						String newName = "photos/photo_" + index + ".jpg";

						outputStream.putNextEntry(new ZipEntry(newName));
						FileInputStream fileInputStream = new FileInputStream(photo);
						byte[] buffer = new byte[1024];
						int length;
						while ((length = fileInputStream.read(buffer)) > 0) {
							outputStream.write(buffer, 0, length);
						}
						fileInputStream.close();
						outputStream.closeEntry();
					}
				}
			}
		}
	}

	/**
	 * Reads the locations and time-stamps files line by line in lockstep, so line k of each
	 * describes the same point. Returns null when either file is missing; otherwise returns the
	 * segments, ending with the one still open at end of file, which is empty after a trailing
	 * "-". Calls to this method are serialized on the class.
	 */
	public static ArrayList<ArrayList<GeoPoint>> readTrackPoints(Context context) {
		synchronized (TrackingService.class) {
			File locsFile = WorkspaceFiles.locationsFile(context);
			File timeFile = WorkspaceFiles.timeStampsFile(context);
			if (locsFile.exists() && timeFile.exists()) {
				ArrayList<ArrayList<GeoPoint>> polylines = new ArrayList<>();
				ArrayList<GeoPoint> currentPolyline = new ArrayList<>();

				BufferedReader txtReaderLocs = null;
				BufferedReader txtReaderTime = null;
				try {
					txtReaderLocs = new BufferedReader(new FileReader(locsFile));
					txtReaderTime = new BufferedReader(new FileReader(timeFile));

					String currentLineLocs = txtReaderLocs.readLine();
					String currentLineTime = txtReaderTime.readLine();

					StringBuilder strBuilder = new StringBuilder();
					boolean crash = false;
					while (currentLineLocs != null) {
						// Only the locations line is checked for the separator; the matching "-"
						// in the time file is consumed by the lockstep read.
						if (currentLineLocs.equals("-")) {
							polylines.add(currentPolyline);
							currentPolyline = new ArrayList<>();
						} else {
							String[] pieces = currentLineLocs.split(" ");
							// Lines with fewer than two fields are skipped without a report.
							if (pieces.length >= 2) {
								double lng = 0;
								double lat = 0;
								Double altitude = null;
								String timeLine = null;
								Date timeStamp = null;
								try {
									lng = Double.parseDouble(pieces[0]);
									lat = Double.parseDouble(pieces[1]);
									// Exactly three fields give an altitude; with four or more the
									// altitude stays null.
									if (pieces.length == 3) {
										altitude = Double.parseDouble(pieces[2]);
									}
									// When the time file runs out first, the remaining points get
									// a null time stamp.
									if (currentLineTime != null) {
										timeLine = currentLineTime;
										timeStamp = isoTimeFormat.parse(timeLine);
									}

									// Add the point to the current polyline
									currentPolyline.add(new GeoPoint(new LatLng(lat, lng), altitude, timeStamp));
								} catch (NumberFormatException nfe) {
									// Keep the malformed line for the error report
									strBuilder.append(currentLineLocs).append("\n");
									// The bad line is skipped and reading goes on; all such lines
									// are reported together after the loop.
									crash = true;
								}
							}
						}
						currentLineLocs = txtReaderLocs.readLine();
						currentLineTime = txtReaderTime.readLine();
					}

					if (crash) {
						NumberFormatException e = new NumberFormatException("NumberFormatException: Invalid double in TrackingService.getPoints. Crashing lines:\n" + strBuilder.toString());
						// The report goes to ACRA silently, so the user sees no crash and the
						// parsed points are still returned.
						ACRA.getErrorReporter().handleSilentException(e);
					}

					// Lines "7.1 46.2 500", "-", "7.2 46.3" yield two segments, the first point
					// with altitude 500.0 and the second with none.
					polylines.add(currentPolyline);

				} catch (ParseException | IOException ex) {
					ex.printStackTrace();
				} finally {
					if (txtReaderLocs != null) {
						try {
							txtReaderLocs.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (txtReaderTime != null) {
						try {
							txtReaderTime.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				return polylines;
			}
		}
		return null;
	}

	/**
	 * Builds a Placemark with a red line style 5.0 wide and a gx:MultiTrack holding one gx:Track
	 * per recorded segment, after smoothing altitudes with AltitudeUtils. Each track receives all
	 * its when elements in a first pass and all its gx:coord elements in a second, so times
	 * precede coordinates inside every track.
	 */
	public static Element createPolylinesPlacemark(Context context, Document d) {
		// Create the placemark
		Element placemark = d.createElement("Placemark");

		// Create style
		Element style = d.createElement("Style");
		Element lineStyle = d.createElement("LineStyle");
		Element color = d.createElement("color");
		Element width = d.createElement("width");
		color.setTextContent(MsaUtils.toKmlColor(Color.RED));
		width.setTextContent("5.0");

		// Create the multitrack container
		Element multiTrack = d.createElement("gx:MultiTrack");

		// Read polylines content
		ArrayList<ArrayList<GeoPoint>> polylines = TrackingService.readTrackPoints(context);

		// Smooth altitudes
		AltitudeUtils.smoothAltitudes(polylines, null);

		// Prepare each track
		for (ArrayList<GeoPoint> polyline : polylines) {
			// Create track node
			Element track = d.createElement("gx:Track");

			// Write times
			for (GeoPoint geoPoint : polyline) {
				Element when = d.createElement("when");
				// Times are written in the same UTC pattern they were read with.
				when.setTextContent(isoTimeFormat.format(geoPoint.timeStamp));
				track.appendChild(when);
			}

			// Add track
			multiTrack.appendChild(track);
		}

		int trackIndex = 0;
		for (ArrayList<GeoPoint> polyline : polylines) {
			// Write points
			for (GeoPoint geoPoint : polyline) {
				LatLng latLng = geoPoint.latLng;
				Element coords = d.createElement("gx:coord");
				coords.setTextContent(latLng.longitude + " " + latLng.latitude +
					(geoPoint.altitude == null ? "" : " " + geoPoint.altitude));
				// The index pairs this segment with the gx:Track created for it in the first pass;
				// it holds because multiTrack has only those tracks as children, in the same
				// order.
				multiTrack.getChildNodes().item(trackIndex).appendChild(coords);
			}
			trackIndex++;
		}

		// Style is appended before the MultiTrack, so it comes first in the placemark.
		style.appendChild(lineStyle);
		lineStyle.appendChild(color);
		lineStyle.appendChild(width);
		placemark.appendChild(style);
		placemark.appendChild(multiTrack);

		return placemark;
	}

	/**
	 * Parses the KML entry of the workspace markers KMZ and returns each Placemark element
	 * directly under the folder named Markers; the list is empty when the file or the folder is
	 * missing. The elements belong to the parsed document, so callers import them before appending
	 * them elsewhere.
	 */
	public static ArrayList<Element> readMarkerPlacemarks(DocumentBuilder dBuilder, XPath xPath, Context context) throws IOException, XPathExpressionException, SAXException {
		ArrayList<Element> markers = new ArrayList<>();

		// Export placemarks if the workspace file contains some
		File placemarksFile = WorkspaceFiles.markersFile(context);
		if (placemarksFile.exists()) {
			ZipFile placemarksZipFile = new ZipFile(placemarksFile);
			ZipEntry kmlEntry = TrackingService.getOrCreateKmlEntry(placemarksFile, placemarksZipFile);
			InputStream is = placemarksZipFile.getInputStream(kmlEntry);

			// Parse it
			Document d1 = dBuilder.parse(is);

			// Export placemarks
			Node markersFolder = (Node) xPath.evaluate("/kml/Document/Folder[name='Markers']", d1, XPathConstants.NODE);
			if (markersFolder != null) {
				NodeList markerPlacemarks = markersFolder.getChildNodes();
				for (int i = 0; i < markerPlacemarks.getLength(); i++) {
					Node n = markerPlacemarks.item(i);
					if (n.getNodeName().equals("Placemark") && n instanceof Element) {
						markers.add((Element) n);
					}
				}
			}
		}

		return markers;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// getService on this binder hands clients in the same process the service instance itself.
		return binder;
	}

	@Override
	public void onCreate() {
		// Only the file paths are resolved here; recording starts in onStartCommand.
		locationsFile = WorkspaceFiles.locationsFile(getApplicationContext());
		timeStampsFile = WorkspaceFiles.timeStampsFile(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		// Release the tracker's references
		LocationTracker tracker = locationTracker;
		// Clearing these fields drops the tracker's references to the context, this listener and
		// the API client.
		tracker.context = null;
		tracker.listener = null;
		tracker.apiClient = null;
		super.onDestroy();
	}

	@Override
	public void onConnected(Bundle bundle) {
		try {
			// Runs once the API client connects; a missing location permission is swallowed, so no
			// updates arrive.
			locationTracker.resumePending();
		} catch (SecurityException ex) {
			// Ignore missing location permission
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onProvidersEnabled() {

	}

	@Override
	public void onProvidersDisabled() {

	}

	@Override
	public void onLocationUpdate(Location location) {
		// The point is stored before the broadcast, so a receiver reading the files can already
		// see it.
		TrackingService.this.appendLocation(location);

		Intent loc = new Intent("tracking-service-update");
		loc.putExtra("location", location);
		// Receivers in this app get the Location under the extra "location".
		LocalBroadcastManager.getInstance(TrackingService.this).sendBroadcast(loc);
	}

	@Override
	public void onFirstLocation(Location location) {
		// The first fix is stored and broadcast exactly like later updates.
		TrackingService.this.appendLocation(location);

		Intent loc = new Intent("tracking-service-update");
		loc.putExtra("location", location);
		LocalBroadcastManager.getInstance(TrackingService.this).sendBroadcast(loc);
	}

	@Override
	public void onLocationCleared(Location location) {

	}

	/**
	 * Appends one line to each file so the two stay line-aligned, opening both in append mode and
	 * closing them on each call. Longitude 7.5, latitude 46.9 and altitude 512.0 give "7.5 46.9
	 * 512.0", a fix without altitude gives only two fields, and the time goes out in UTC. Returns
	 * false when the files are unset or writing fails.
	 */
	public final boolean appendLocation(Location location) {
		if (locationsFile != null && timeStampsFile != null) {
			try (PrintWriter txtWriterLocs = new PrintWriter(new BufferedWriter(new FileWriter(locationsFile, true)));
				PrintWriter txtWriterTime = new PrintWriter(new BufferedWriter(new FileWriter(timeStampsFile, true)))) {
				txtWriterLocs.println(location.getLongitude() + " " + location.getLatitude() + (!location.hasAltitude() ? "" : " " + location.getAltitude()));
				Date d = new Date(location.getTime());
				txtWriterTime.println(isoTimeFormat.format(d));
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	// Rethrows any throwable, checked ones included, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		throw (T) throwable;
	}

	// Add a custom binder class
	public class LocalBinder extends Binder {
		/**
		 * Lets a client bound in the same process call the service's public members directly.
		 */
		public TrackingService getService() {
			return TrackingService.this;
		}
	}

	/** Told of the running service once a TrackingServiceConnection is bound to it. */
	public interface Listener {
		void onServiceBound(TrackingService service, ServiceConnection connection);
	}

	/**
	 * On each start: creates the notification channel on API 26+, makes the service foreground
	 * with notification id 3, registers the pause and stop receiver, connects the API client,
	 * starts the tracker with the interval and distance from preferences, and switches the
	 * "SHORTCUT_TRACKING" shortcut to its stop form. START_STICKY asks the system to restart the
	 * service if it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Create notification channel (for API 26+)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				// Creating a channel that already exists does not duplicate it, so repeating this
				// on every start is harmless.
				NotificationChannel trackingChannel = new NotificationChannel("tracking-service-notification-channel",
					getString(R.string.tracking_service_notification_channel_name),	// User-facing name of the channel
					NotificationManager.IMPORTANCE_LOW);
				// Register this new notification channel
				notificationManager.createNotificationChannel(trackingChannel);
			}
		}

		// Must equal the channel id registered above or the notification has no channel on API
		// 26+.
		String chId = "tracking-service-notification-channel";

		// Show notification
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, chId);
		notificationBuilder.setTicker(getApplicationContext().getString(R.string.tracking_service_notification_title));
		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setSmallIcon(R.drawable.ic_stat_notify_rec);
		notificationBuilder.setContentTitle(getString(R.string.tracking_service_notification_title));
		notificationBuilder.setContentText(getString(R.string.tracking_service_notification_message));

		// Prepare intent which is triggered if the notification is selected
		Intent resultIntent = new Intent(this, MainActivity2.class);
		// MainActivity2 receives NOTIFICATION_TYPE 3 when the user taps the notification.
		resultIntent.putExtra("NOTIFICATION_TYPE", 3);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(MainActivity2.class);
		stackBuilder.addNextIntent(resultIntent);
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent; FLAG_IMMUTABLE is
		// required on API 31+.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notificationBuilder.setContentIntent(resultPendingIntent);

		Notification notification = notificationBuilder.build();

		startForeground(3, notification);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction() != null) {
					switch (intent.getAction()) {
						// Pause stops the tracker and client, closes the current segment in the
						// files, switches the shortcut back to start and stops the service, so the
						// next session records a new segment.
						case "PAUSE_SERVICE_REQUEST":
							// Unregister receiver
							TrackingService.this.unregisterReceiver(receiver);

							// Disconnect the location provider
							if (locationTracker != null) {
								locationTracker.clearLastLocation();
								locationTracker.stopListening();
							}

							// Disconnect the location client
							if (locationClient != null) {
								locationClient.disconnect();
							}

							// Write a segment separator unless the last line of the locations file already is one
							boolean lastIsEmpty = false;
							if (timeStampsFile != null && locationsFile != null) {
								// Get the last line of the locations file
								String lastLine1 = "";
								try {
									String currentLine1;
									BufferedReader txtReader = new BufferedReader(new FileReader(locationsFile));
									while ((currentLine1 = txtReader.readLine()) != null) {
										lastLine1 = currentLine1;
									}
									txtReader.close();
								} catch (IOException ex) {
									ex.printStackTrace();
								}

								// Flag if the last line already is a separator
								lastIsEmpty = lastLine1.equals("-");

								if (!lastIsEmpty) {
									try (PrintWriter txtWriterLocs = new PrintWriter(new BufferedWriter(new FileWriter(locationsFile, true)));
										PrintWriter txtWriterTime = new PrintWriter(new BufferedWriter(new FileWriter(timeStampsFile, true)))) {
										// The separator goes into both files to keep their lines
										// aligned for readTrackPoints.
										txtWriterLocs.println("-");
										txtWriterTime.println("-");

									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}

							// Update shortcuts options
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
								ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
								if (shortcutManager != null) {
									// The start-form shortcut opens the dummy activity with the
									// start action.
									Intent shortcutIntent = new Intent(TrackingService.this, StartTrackingShortcutDummyActivity.class);
									shortcutIntent.setAction("SHORTCUT_TRACKING_ACTION_START");
									shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									List<ShortcutInfo> shortcutInfoList = new ArrayList<>();
									ShortcutInfo shortcut = new ShortcutInfo.Builder(TrackingService.this, "SHORTCUT_TRACKING")
										.setShortLabel(getString(R.string.shortcut_start_tracking_short_label_start))
										.setLongLabel(getString(R.string.shortcut_start_tracking_long_label_start))
										.setDisabledMessage(getString(R.string.shortcut_start_tracking_disabled_message))
										.setIcon(Icon.createWithResource(TrackingService.this, R.mipmap.ic_action_rec_adaptive_grey))
										.setIntent(shortcutIntent)
										.build();
									shortcutInfoList.add(shortcut);
									shortcutManager.updateShortcuts(shortcutInfoList);
								}
							}

							TrackingService.this.stopSelf();
							break;

						// Stop tears down like pause but writes no separator, then broadcasts
						// "tracking-service-stopped" with both File objects as serializable extras
						// so an in-app receiver can pick up the recording.
						case "STOP_SERVICE_REQUEST":
							// Unregister receiver
							TrackingService.this.unregisterReceiver(receiver);

							// Disconnect the location provider
							if (locationTracker != null) {
								locationTracker.clearLastLocation();
								locationTracker.stopListening();
							}

							// Disconnect the location client
							if (locationClient != null) {
								locationClient.disconnect();
							}

							// Notify stop
							Intent broadcast = new Intent("tracking-service-stopped");
							broadcast.putExtra("locations-file", locationsFile);
							broadcast.putExtra("time-stamps-file", timeStampsFile);
							LocalBroadcastManager.getInstance(TrackingService.this).sendBroadcast(broadcast);

							// Update shortcuts options
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
								ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
								if (shortcutManager != null) {
									Intent shortcutIntent = new Intent(TrackingService.this, StartTrackingShortcutDummyActivity.class);
									shortcutIntent.setAction("SHORTCUT_TRACKING_ACTION_START");
									shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									List<ShortcutInfo> shortcutInfoList = new ArrayList<>();
									ShortcutInfo shortcut = new ShortcutInfo.Builder(TrackingService.this, "SHORTCUT_TRACKING")
										.setShortLabel(getString(R.string.shortcut_start_tracking_short_label_start))
										.setLongLabel(getString(R.string.shortcut_start_tracking_long_label_start))
										.setDisabledMessage(getString(R.string.shortcut_start_tracking_disabled_message))
										.setIcon(Icon.createWithResource(TrackingService.this, R.mipmap.ic_action_rec_adaptive_grey))
										.setIntent(shortcutIntent)
										.build();
									shortcutInfoList.add(shortcut);
									shortcutManager.updateShortcuts(shortcutInfoList);
								}
							}

							TrackingService.this.stopSelf();
							break;
					}
				}
			}
		};
		// Register the broadcast receiver
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// RECEIVER_NOT_EXPORTED on API 33+ accepts only broadcasts from this app; the same
			// receiver is registered once for each action.
			registerReceiver(receiver, new IntentFilter("PAUSE_SERVICE_REQUEST"), Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(receiver, new IntentFilter("STOP_SERVICE_REQUEST"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, new IntentFilter("PAUSE_SERVICE_REQUEST"));
			registerReceiver(receiver, new IntentFilter("STOP_SERVICE_REQUEST"));
		}

		GoogleApiClient.Builder googleApiClientBuilder = new GoogleApiClient.Builder(TrackingService.this);
		googleApiClientBuilder.addApi(LocationServices.API);
		googleApiClientBuilder.addConnectionCallbacks(TrackingService.this);
		locationClient = googleApiClientBuilder.build();
		// connect returns at once; onConnected runs later, once the client is ready.
		locationClient.connect();

		// The tracker gets the application context, the client and this service as listener, the
		// fields onDestroy clears.
		locationTracker = new LocationTracker(getApplicationContext(), locationClient, TrackingService.this);
		locationTracker.startListening();
		try {
			// A missing location permission is swallowed, so the service stays in the foreground
			// without updates.
			locationTracker.requestUpdates(AppPreferences.getGpsUpdateInterval(getApplicationContext()), AppPreferences.getGpsUpdateDistance(getApplicationContext()));
		} catch (SecurityException ex) {
			// Ignore missing location permission
		}

		// Update shortcuts options
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
			if (shortcutManager != null) {
				// The stop-form shortcut opens MainActivity2 with the stop action and reuses the
				// id "SHORTCUT_TRACKING", so updateShortcuts replaces the start form.
				Intent shortcutIntent = new Intent(TrackingService.this, MainActivity2.class);
				shortcutIntent.setAction("SHORTCUT_TRACKING_ACTION_STOP");
				shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				List<ShortcutInfo> shortcutInfoList = new ArrayList<>();
				ShortcutInfo shortcut = new ShortcutInfo.Builder(TrackingService.this, "SHORTCUT_TRACKING")
					.setShortLabel(getString(R.string.shortcut_start_tracking_short_label_stop))
					.setLongLabel(getString(R.string.shortcut_start_tracking_long_label_stop))
					.setDisabledMessage(getString(R.string.shortcut_start_tracking_disabled_message))
					.setIcon(Icon.createWithResource(TrackingService.this, R.mipmap.ic_action_rec_adaptive_red))
					.setIntent(shortcutIntent)
					.build();
				shortcutInfoList.add(shortcut);
				shortcutManager.updateShortcuts(shortcutInfoList);
			}
		}

		// START_STICKY lets the system restart the service after killing it, with a null intent.
		return START_STICKY;
	}
}
