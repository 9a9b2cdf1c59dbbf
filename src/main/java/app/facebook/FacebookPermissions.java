package app.facebook;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import app.http.ResultCallback;
import facebook.response.InvitableUserResponse;
import facebook.response.PostDetailsResponse;
import facebook.response.PostResponse;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The Facebook permissions the game asks for.
 */
public class FacebookPermissions {

    /** Needed to list the player's friends. */
    public static final String permission = "user_friends";

    /** Asked for at login. */
    public static List<String> getReadPermissions() {
        return Arrays.asList("public_profile", "email", permission);
    }

    /** Both must be granted before a sync can go on. */
    public static List<String> getRequiredPermissions() {
        return Arrays.asList(permission, "email");
    }

    /** Asked for before the friend list is read. */
    public static List<String> getPermissions() {
        return Arrays.asList(permission);
    }

    /** Asked for before posting to the player's wall. */
    public static List<String> getPublishPermissions() {
        return Arrays.asList("publish_actions");
    }

    public static final String GRAPH_URL = "https://graph.facebook.com/";

    /**
     * Loads the friends the player can invite and hands an InvitableUserResponse to the callback,
     * or the Throwable that stopped it. The activity is the platform's login context; the Graph
     * request itself needs only the session's access token.
     */
    public static void requestLogin(Object activity, final ResultCallback callback) {
        String token = com.brarito.milelia.MileLiaGame.getFacebook().getAccessToken();
        graphRequest("GET", "me/invitable_friends?fields=id,name,picture&access_token=" + token, null, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result instanceof String) {
                    try {
                        result = newJson().fromJson(InvitableUserResponse.class, (String) result);
                    } catch (RuntimeException e) {
                        result = e;
                    }
                }
                callback.onResult(result);
            }
        });
    }

    /**
     * Posts a link to the player's wall, then reads the post back so the caller can check who may
     * see it. The callback gets a PostDetailsResponse, or the Throwable that stopped it.
     */
    public static void postLink(final String accessToken, String message, String link, String title, String caption,
            String description, final ResultCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        if (message != null) params.put("message", message);
        if (link != null) params.put("link", link);
        if (title != null) params.put("name", title);
        if (caption != null) params.put("caption", caption);
        if (description != null) params.put("description", description);
        graphRequest("POST", "me/feed", HttpParametersUtils.convertHttpParameters(params), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (!(result instanceof String)) {
                    callback.onResult(result);
                    return;
                }
                try {
                    PostResponse post = newJson().fromJson(PostResponse.class, (String) result);
                    graphRequest("GET", post.id + "?fields=id,created_time,privacy&access_token=" + accessToken, null, new ResultCallback() {
                        @Override
                        public void onResult(Object details) {
                            if (details instanceof String) {
                                try {
                                    details = readPostDetails((String) details);
                                } catch (Exception e) {
                                    details = e;
                                }
                            }
                            callback.onResult(details);
                        }
                    });
                } catch (RuntimeException e) {
                    callback.onResult(e);
                }
            }
        });
    }

    public static PostDetailsResponse readPostDetails(String text) throws java.text.ParseException {
        JsonValue value = new JsonReader().parse(text);
        PostDetailsResponse details = new PostDetailsResponse();
        details.id = value.getString("id", null);
        String created = value.getString("created_time", null);
        if (created != null) {
            details.created_time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(created);
        }
        details.privacy = new PostDetailsResponse.Privacy();
        JsonValue privacy = value.get("privacy");
        if (privacy != null) details.privacy.value = privacy.getString("value", null);
        return details;
    }

    public static Json newJson() {
        Json json = new Json();
        json.setIgnoreUnknownFields(true);
        return json;
    }

    /** The callback gets the reply's body as a String on status 200, else a Throwable. */
    public static void graphRequest(String method, String path, String content, final ResultCallback callback) {
        Net.HttpRequest request = new Net.HttpRequest(method);
        request.setUrl(GRAPH_URL + path);
        request.setTimeOut(30000);
        if (content != null) {
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
            request.setContent(content);
        }
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                int status = httpResponse.getStatus().getStatusCode();
                String body = httpResponse.getResultAsString();
                if (status == 200) callback.onResult(body);
                else callback.onResult(new RuntimeException("Facebook request failed (" + status + "): " + body));
            }

            @Override
            public void failed(Throwable t) {
                callback.onResult(t);
            }

            @Override
            public void cancelled() {
                callback.onResult(new RuntimeException("Facebook request cancelled"));
            }
        });
    }
}
