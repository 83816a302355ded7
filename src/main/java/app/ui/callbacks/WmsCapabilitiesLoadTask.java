/*
 * Fetches and parses the WMS capabilities document at the given URL in the background.
 */
package app.ui.callbacks;

import com.at.prironor.activity.AddWMSMapSourceActivity;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import app.prironor.api.RouteFragment.FragmentTask;
import app.prironor.api.WmsCapabilitiesParser;

import org.xml.sax.SAXException;

public class WmsCapabilitiesLoadTask extends FragmentTask {
    private final String url;

    public WmsCapabilitiesLoadTask(AddWMSMapSourceActivity activity, String url) {
        super();
        this.url=url;
    }

    @Override
    public Object doInBackground(Object... params) {
        try {
            // The result is either the parsed capabilities or, on any listed failure including a
            // NullPointerException, the exception object itself, so the consumer must check its
            // type to tell success from error.
            return new WmsCapabilitiesParser().parseCapabilities(url);
        } catch (IOException | WmsCapabilitiesParser.UnsupportedFormatException |
                 ParserConfigurationException | SAXException | XPathExpressionException | NullPointerException | WmsCapabilitiesParser.UnsupportedVersionException e) {
            e.printStackTrace();
            return e;
        }
    }
}
