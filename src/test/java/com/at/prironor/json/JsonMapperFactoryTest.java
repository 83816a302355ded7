/*
 * Checks the JSON forms of the route, user, preview, search-result and maintenance entities
 * against the mapper from JsonMapperFactory. The first test builds a full Route, serialises it,
 * reads it back and requires the same text again. Any field dropped or renamed on either side
 * therefore shows up as a difference. The second test reads payloads shaped like server replies.
 * It also stores a parsed User through AppPreferences and requires an equal User back.
 */
package com.at.prironor.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.at.msa.utils.GeoPoint;
import com.at.msa.utils.LatLng;
import com.at.prironor.model.entity.Maintenance;
import com.at.prironor.model.entity.Route;
import com.at.prironor.model.entity.RouteAuthor;
import com.at.prironor.model.entity.RouteDetail;
import com.at.prironor.model.entity.RoutePreview;
import com.at.prironor.model.entity.RouteSearchResult;
import com.at.prironor.model.entity.RouteStep;
import com.at.prironor.model.entity.User;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.mapdb.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class JsonMapperFactoryTest {

    @Test
    public void routeGoesOutAndComesBackAsPrironorApiSendsAndReadsIt() {
        Route route = new Route();
        route.setId("r1");
        route.setCreationDate(new Date(1_600_000_000_000L));
        route.setTitle("Ridge");
        route.setAuthor(new RouteAuthor("u1", "ann", null));
        route.setActivityCategory(Route.ActivityCategory.CYCLING);
        route.setLength(12000);
        // Points are a list of segments, each a list of GeoPoints. The first point has an altitude
        // and the second has none, so both forms make the round trip.
        route.setPoints(new ArrayList<>(Arrays.asList(new ArrayList<>(Arrays.asList(
                new GeoPoint(new LatLng(45.1, 6.2), 1200.0), new GeoPoint(new LatLng(45.2, 6.3)))))));
        route.setSteps(new ArrayList<>(Arrays.asList(new RouteStep("s1", "Hut", null, 0, new GeoPoint(new LatLng(45.2, 6.3)),
                new ArrayList<>(Arrays.asList("http://127.0.0.1/p.jpg"))))));
        route.setDetails(new ArrayList<>(Arrays.asList(new RouteDetail(null, "Access", "By bus", 1))));

        // Comparing the text of a second serialisation checks the round trip without relying on
        // `Route.equals`.
        String json = route.toJson();
        Route back = Route.Companion.fromJson(json);
        assertEquals(json, back.toJson());
        // A delta of 0 means the altitude must come back as exactly 1200.0.
        assertEquals(1200.0, back.getPoints().get(0).get(0).altitude, 0);
        assertEquals(new LatLng(45.2, 6.3), back.getSteps().get(0).getPoint().latLng);
        // dates travel as the server's text form
        assertTrue(json.contains("\"creationDate\":\"2020-09-13T12:26:40\""));
        // Malformed input gives null rather than an exception.
        assertNull(Route.Companion.fromJson("{not json"));
    }

    @Test
    public void readsTheServersUsersListsAndNotices() throws Exception {
        ObjectMapper mapper = JsonMapperFactory.createMapper();
        // the signed-in user is read from /users/current and kept in the preferences as JSON
        User user = User.Companion.fromJson("{\"id\":\"u1\",\"role\":\"MODERATOR\",\"username\":\"ann\",\"email\":\"a@example.org\","
                + "\"registrationDate\":1600000000000,\"language\":\"fr\"}");
        // A MODERATOR role counts as staff.
        assertTrue(user.getRole().isStaff());
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.setSignedInUser(app, user);
        // Equality after the store shows that every User field survives the trip through the
        // preferences.
        assertEquals(user, AppPreferences.getSignedInUser(app));

        List<RoutePreview> previews = mapper.readValue("[{\"id\":\"r1\",\"source\":\"PRIRONOR\",\"publicationState\":\"PUBLISHED\",\"title\":\"Ridge\","
                + "\"author\":{\"id\":\"u1\",\"username\":\"ann\",\"avatarUrl\":null},\"firstPoint\":{\"latitude\":45.1,\"longitude\":6.2},\"photoUrl\":null}]",
                new TypeReference<ArrayList<RoutePreview>>() { });
        // The nested latitude/longitude object is read into a LatLng.
        assertEquals(new LatLng(45.1, 6.2), previews.get(0).getFirstPoint());
        assertEquals("ann", previews.get(0).getAuthor().getUsername());

        List<RouteSearchResult> found = mapper.readValue("[{\"type\":\"CLUSTER\",\"routesCount\":2,\"center\":{\"latitude\":45,\"longitude\":6},"
                + "\"boundingBox\":{\"southWest\":{\"latitude\":44,\"longitude\":5},\"northEast\":{\"latitude\":46,\"longitude\":7}}}]",
                new TypeReference<List<RouteSearchResult>>() { });
        // A CLUSTER result carries a bounding box whose corners are LatLng pairs.
        assertEquals(new LatLng(46, 7), found.get(0).getBoundingBox().northEast);

        // A null `endDate` is accepted, and `startDate` is read from epoch milliseconds.
        Maintenance maintenance = mapper.readValue("{\"id\":\"m\",\"type\":\"MAP_UPDATE\",\"startDate\":1600000000000,\"endDate\":null}", Maintenance.class);
        assertEquals(new Date(1_600_000_000_000L), maintenance.getStartDate());
    }
}
