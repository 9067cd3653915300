// Stand-in for Facebook's GraphRequest: "me" answers with the asked-for fields that login returned.
package com.facebook;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback { void onCompleted(JSONObject object, Object response); }
    private AccessToken token;
    private GraphJSONObjectCallback callback;
    private android.os.Bundle parameters;
    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        GraphRequest request = new GraphRequest();
        request.token = token;
        request.callback = callback;
        return request;
    }
    public void setParameters(android.os.Bundle parameters) { this.parameters = parameters; }
    public void executeAsync() {
        java.util.HashMap<String, Object> me = new java.util.HashMap<>();
        for (String field : parameters.getString("fields").split(",")) if (token != null && token.extras.containsKey(field)) me.put(field, token.extras.get(field));
        callback.onCompleted(token == null ? null : new JSONObject(me), null);
    }
}
