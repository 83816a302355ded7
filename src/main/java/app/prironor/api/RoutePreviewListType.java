/*
 * Captures the full ArrayList<RoutePreview> type so Jackson can deserialize a list of previews.
 */
package app.prironor.api;

import com.at.prironor.model.entity.RoutePreview;

import java.util.ArrayList;

public final class RoutePreviewListType extends com.fasterxml.jackson.core.type.TypeReference<ArrayList<RoutePreview>> {
}
