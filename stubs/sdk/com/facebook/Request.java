/*
 * Stand-in for the Facebook SDK 3.x Graph request, which can't be had here: it answers "me"
 * (id, name, and email when that permission was granted) and "me/picture" ({"data":{"url":...}})
 * from the device account given to Session.setDeviceAccount, for an open session; any other
 * request gets an error. The callback runs on the main thread, after executeAsync.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    private final Session session;
    private final String graphPath;
    private final Callback callback;

    /**
     * The parameters and HTTP method are ignored in this stub, unlike the Facebook SDK, whose
     * request sends them to the Graph API; only the session, path and callback shape the answer.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET,
                response -> callback.onCompleted((GraphUser) response.getGraphObject(), response));
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer()));
    }

    private Response answer() {
        if (session == null || !session.isOpened() || Session.accountId == null) {
            return new Response(null, new FacebookRequestError("An open session is required."));
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        JsonGraphObject answer = new JsonGraphObject();
        if (path.equals("me")) {
            answer.setProperty("id", Session.accountId);
            answer.setProperty("name", Session.accountName);
            if (session.getPermissions().contains("email")) {
                answer.setProperty("email", Session.accountEmail);
            }
        } else if (path.equals("me/picture")) {
            JsonGraphObject data = new JsonGraphObject();
            data.setProperty("url", Session.accountPictureUrl);
            answer.setProperty("data", data.getInnerJSONObject());
        } else {
            return new Response(null, new FacebookRequestError("Unknown path: " + graphPath));
        }
        return new Response(answer, null);
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private static class JsonGraphObject implements GraphUser {
        private final JSONObject json = new JSONObject();

        @Override
        public JSONObject getInnerJSONObject() {
            return json;
        }

        @Override
        public Object getProperty(String propertyName) {
            return json.opt(propertyName);
        }

        @Override
        public void setProperty(String propertyName, Object propertyValue) {
            try {
                json.put(propertyName, propertyValue);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
