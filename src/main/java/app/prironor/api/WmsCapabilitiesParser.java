/*
 * Downloads a WMS GetCapabilities document and reduces it to a WmsCapabilities value. That value
 * holds the version, the GetMap URL, the GetMap formats, and the named layers offering at least
 * one CRS from SUPPORTED_CRS. parseCapabilities first normalizes the given URL into a
 * GetCapabilities request, then downloads, parses into a DOM and reads it with XPath queries. It
 * throws UnsupportedVersionException or UnsupportedFormatException when the version or formats are
 * not accepted. WmsCapabilities and WmsLayer are Parcelable so the result can travel through a
 * Parcel.
 */
package app.prironor.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.map.tile.AppUtils;

/**
 * Support for parsing the WMS capabilities XML document
 */
public class WmsCapabilitiesParser {

  /**
   * A layer is kept only when one of its CRS strings equals one of these exactly; the comparison
   * is case-sensitive.
   */
  @SuppressWarnings({"all"})
  public static final Set<String> SUPPORTED_CRS = new HashSet<>( Arrays.asList( "EPSG:102113", "EPSG:102100", "EPSG:900913", "EPSG:3785", "EPSG:3587", "EPSG:3857" ) );

  public static class WmsCapabilities implements Parcelable {
    public String version = null;
    public String getMapUrl = null;

    public ArrayList<String> formats = new ArrayList<>();       // All supported output formats
    public ArrayList<WmsLayer> layers = new ArrayList<>();

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // WmsCapabilities(Parcel) reads fields back in this same order, so the two must change
      // together.
      dest.writeString(version);
      dest.writeString(getMapUrl);
      dest.writeStringList(formats);
      dest.writeTypedList(layers);
    }

    public WmsCapabilities() {
    }

    public WmsCapabilities(Parcel in) {
      version = in.readString();
      getMapUrl = in.readString();
      // These calls fill the lists created by the field initializers, which is why those
      // initializers must stay.
      in.readStringList(formats);
      in.readTypedList(layers, WmsLayer.CREATOR);
    }

    public static final Creator<WmsCapabilities> CREATOR = new Creator() {
      public WmsCapabilities createFromParcel(Parcel in) {
        return new WmsCapabilities(in);
      }

      public WmsCapabilities[] newArray(int size) {
        return new WmsCapabilities[size];
      }
    };
  }

  /**
   * crsList includes the CRS values declared on the layer's ancestor Layer elements, not just its
   * own.
   */
  public static class WmsLayer implements Parcelable {
    public String title;
    public String name;
    public String abstractText;
    public ArrayList<String> legendUrls = new ArrayList<>();  // URL for downloading the legend for the layer
    public ArrayList<String> crsList = new ArrayList<>();

    /**
     * Stores the given lists themselves, so the layer and the caller share them.
     */
    public WmsLayer(String title, String name, String abstractText, ArrayList<String> legendUrls, ArrayList<String> crsList) {
      this.title = title;
      this.name = name;
      this.abstractText = abstractText;
      this.legendUrls = legendUrls;
      this.crsList = crsList;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Field order here must match WmsLayer(Parcel), which fills the initialized lists in the
      // same order.
      dest.writeString(title);
      dest.writeString(name);
      dest.writeString(abstractText);
      dest.writeStringList(legendUrls);
      dest.writeStringList(crsList);
    }

    public WmsLayer(Parcel in) {
      title = in.readString();
      name = in.readString();
      abstractText = in.readString();
      in.readStringList(legendUrls);
      in.readStringList(crsList);
    }

    public static final Creator<WmsLayer> CREATOR = new Creator() {
      public WmsLayer createFromParcel(Parcel in) {
        return new WmsLayer(in);
      }

      public WmsLayer[] newArray(int size) {
        return new WmsLayer[size];
      }
    };
  }

  public static class UnsupportedVersionException extends Exception {
  }

  public static class UnsupportedFormatException extends Exception {
  }

  /**
   * baseUrl must be non-null, since contains is called on it first. The call returns only after
   * the download and parse finish.
   */
  public WmsCapabilities parseCapabilities( String baseUrl )
      throws UnsupportedFormatException, UnsupportedVersionException, IOException, ParserConfigurationException, XPathExpressionException, SAXException {

    String url = baseUrl;
    WmsCapabilities wmsCapabilities = new WmsCapabilities();

    final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

    final DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
    // Any external entity or DTD resolves to empty input, so parsing never fetches a file named in
    // a DOCTYPE.
    documentBuilder.setEntityResolver( new EntityResolver() {
      @Override
      public InputSource resolveEntity( String publicId, String systemId ) {
        return new InputSource( new StringReader( "" ) );
      }
    } );

    final XPathFactory xPathFactory = XPathFactory.newInstance();
    final XPath xPath = xPathFactory.newXPath();

    // Parameters are added or rewritten so the request asks the WMS service for GetCapabilities. A
    // version of 1.1.1 or 1.3.0 is kept, and any other version becomes 1.3.0. For example, a URL
    // ending in ?map=x gets &version=1.3.0&service=WMS&request=GetCapabilities appended. All
    // checks are case-sensitive substring matches anywhere in the URL.
    if ( baseUrl.contains("?") ) {
      if ( !baseUrl.contains("version=") ) {
        url = baseUrl + "&version=1.3.0";
      } else if ( !baseUrl.contains("version=1.3.0") && !baseUrl.contains("version=1.1.1") ) {
        url = baseUrl.replaceAll("version=[^&]*", "version=1.3.0");
      }
      if ( !url.contains("service=") ) {
        url = url + "&service=WMS";
      } else if ( !url.contains("service=WMS") ) {
        url = url.replaceAll("service=[^&]*", "service=WMS");
      }
      if ( !url.contains("request=") ) {
        url = url + "&request=GetCapabilities";
      } else if ( !url.contains("request=GetCapabilities") ) {
        url = url.replaceAll("request=[^&]*", "request=GetCapabilities");
      }
    } else {
      url = baseUrl + "?version=1.3.0&service=WMS&request=GetCapabilities";
    }

    final byte[] bytes = AppUtils.downloadBytesWithTimeout( url, null, null );
    // The whole response is held in memory and parsed into a DOM before any query runs.
    final Document doc = documentBuilder.parse( new ByteArrayInputStream( bytes ) );

    // Version

    final Node versionNode = (Node)xPath.evaluate( "/*[self::WMT_MS_Capabilities or self::WMS_Capabilities]", doc.getDocumentElement(), XPathConstants.NODE );
    // The version comes from the root element's version attribute, whichever of the two accepted
    // root names it has.
    wmsCapabilities.version = versionNode.getAttributes().getNamedItem( "version" ).getNodeValue();
    // Only 1.1.1 and 1.3.0 are accepted; any other value aborts the parse.
    if ( wmsCapabilities.version == null || ( !wmsCapabilities.version.equals("1.1.1") && !wmsCapabilities.version.equals("1.3.0") ) ) {
      throw new UnsupportedVersionException();
    }

    // Get the URL for map fetches

    final Node onlineResourceNode = (Node)xPath.evaluate( "//GetMap/DCPType[1]/HTTP/Get[1]/OnlineResource", doc.getDocumentElement(), XPathConstants.NODE );
    // The URL comes from the first HTTP Get of the first DCPType under GetMap. The attribute is
    // looked up by its literal name xlink:href, which matches because the default
    // DocumentBuilderFactory is not namespace-aware. Any &amp; left in the value becomes &.
    wmsCapabilities.getMapUrl = onlineResourceNode.getAttributes().getNamedItem( "xlink:href" ).getNodeValue().replace( "&amp;", "&" );

    // Get the set of formats supported by all layers

    final NodeList formatNodes = (NodeList)xPath.evaluate( "//GetMap/Format", doc.getDocumentElement(), XPathConstants.NODESET );
    // Empty Format elements are skipped; formats keeps document order and may hold duplicates.
    if ( formatNodes != null ) {
      for ( int index = 0; index < formatNodes.getLength(); index++ ) {
        final Node node = formatNodes.item( index );
        if ( node != null && node.getTextContent() != null && !node.getTextContent().isEmpty() ) {
          wmsCapabilities.formats.add( node.getTextContent() );
        }
      }
    }

    // Formats should include (at a minimum) one of the following (otherwise we bail)
    //   image/jpg image/jpeg image/png
    //
    if ( wmsCapabilities.formats.isEmpty() ||
        ( !wmsCapabilities.formats.contains("image/jpg") &&
            !wmsCapabilities.formats.contains("image/jpeg") &&
            !wmsCapabilities.formats.contains("image/png") ) ) {
      throw new UnsupportedFormatException();
    }

    // //Layer matches layers at every nesting depth, so parent and child layers are each examined.
    // Those without a non-empty Name are ignored.
    final NodeList nodes = (NodeList)xPath.evaluate( "//Layer", doc.getDocumentElement(), XPathConstants.NODESET );
    for ( int index = 0; index < nodes.getLength(); index++ ) {
      final Node node = nodes.item(index);
      final Node namedLayerNode = (Node)xPath.evaluate( "./Name", node, XPathConstants.NODE );
      final String name = namedLayerNode != null && namedLayerNode.getFirstChild() != null ? namedLayerNode.getFirstChild().getTextContent() : null;
      if ( name != null ) {
        final Node titleNode = (Node) xPath.evaluate( "./Title", node, XPathConstants.NODE );
        final String title = titleNode != null && titleNode.getFirstChild() != null ? titleNode.getFirstChild().getTextContent() : null;

        // Get a list of all CRS of this layer, including the CRS inherited from its ancestor layers

        final NodeList crsNodeList = (NodeList)xPath.evaluate( "./ancestor::Layer/*[self::SRS or self::CRS] | ./*[self::SRS or self::CRS]", node, XPathConstants.NODESET );
        final ArrayList<String> layerCrsList = new ArrayList<>();
        if ( crsNodeList != null ) {
          for ( int j = 0; j < crsNodeList.getLength(); j++ ) {
            Node listNode = crsNodeList.item(j);
            if ( listNode != null && listNode.getTextContent() != null && !listNode.getTextContent().isEmpty() ) {
              layerCrsList.add(listNode.getTextContent());
            }
          }
        }

        // See if has at least one CRS that is supported

        boolean hasSupportedCrs = false;
        for ( String crs : layerCrsList ) {
          if ( SUPPORTED_CRS.contains(crs) ) {
            hasSupportedCrs = true;
            break;
          }
        }
        // Layers with no supported CRS are dropped silently, so the result may contain no layers
        // at all.
        if ( hasSupportedCrs ) {
          final Node abstractTextNode = (Node) xPath.evaluate("./Abstract", node, XPathConstants.NODE);
          final String abstractText = abstractTextNode != null && abstractTextNode.getFirstChild() != null ? abstractTextNode.getFirstChild().getTextContent() : null;

          // Get the legend URL(s) from the styles of this layer

          final NodeList legendOnlineResources = (NodeList) xPath.evaluate("./Style/LegendURL/OnlineResource", node, XPathConstants.NODESET);

          final ArrayList<String> urls = new ArrayList<>();

          if (legendOnlineResources != null) {
            for (int j = 0; j < legendOnlineResources.getLength(); j++) {
              Node legendUrlNode = legendOnlineResources.item(j);
              if (legendUrlNode != null) {
                final String legendUrl = legendUrlNode.getAttributes().getNamedItem("xlink:href").getNodeValue().replace("&amp;", "&");
                urls.add(legendUrl);
              }
            }
          }

          // Save the layer

          WmsLayer wmsLayer = new WmsLayer(title, name, abstractText, urls, layerCrsList);
          wmsCapabilities.layers.add(wmsLayer);
        }
      }
    }
    return wmsCapabilities;
  }
}
