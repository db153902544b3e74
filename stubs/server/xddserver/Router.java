/*
 * Stand-in for the app's school server: the route table. Each endpoint family (AccountApi,
 * FileApi, ProfileApi, SchoolApi, NoteApi, ...) registers its paths here. Paths under "s/" need
 * the "userid:token" credential of a signed-in account and are answered 401 without it; a
 * head-office user's token that was switched to another school acts in that school.
 */
package xddserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Router {

    interface Handler {
        void handle(Exchange ex) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private final State state;
    private final List<Route> routes = new ArrayList<>();

    Router(State state) {
        this.state = state;
    }

    /**
     * Adds a route. In the path, "{}" stands for one path segment, handed to the handler in
     * Exchange.groups. The app's "PUT" requests arrive as HTTP DELETE (HttpRequester.delete).
     */
    void add(String method, String path, Handler handler) {
        String regex = Pattern.quote(path).replace("{}", "\\E([^/]+)\\Q");
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    void dispatch(Exchange ex) {
        Route found = null;
        Matcher matcher = null;
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(ex.path);
            if (m.matches()) {
                pathKnown = true;
                if (route.method.equals(ex.method)) {
                    found = route;
                    matcher = m;
                    break;
                }
            }
        }
        if (found == null) {
            ex.error(pathKnown ? 405 : 404, 0, (pathKnown ? "不支持这种请求方式：" : "没有这个接口：")
                    + ex.method + " /2/" + ex.path);
            return;
        }
        ex.groups = new String[matcher.groupCount()];
        for (int i = 0; i < ex.groups.length; i++) {
            ex.groups[i] = matcher.group(i + 1);
        }
        dispatch(ex, found.handler);
    }

    /** Answers by this handler, with the parameters read, the user known and errors answered as a route's. */
    void dispatch(Exchange ex, Handler handler) {
        try {
            ex.parseParams();
            synchronized (state) {
                if (ex.path.startsWith("s/")) {
                    String[] credentials = ex.credentials();
                    if (credentials != null) {
                        ex.user = state.userForToken(credentials[0], credentials[1]);
                        ex.token = credentials[1];
                    }
                    if (ex.user == null) {
                        throw new ApiError(401, 401, "请先登录");
                    }
                }
                // a head-office user's token switched to a school acts in it for this request
                String home = ex.user == null ? null : ex.user.optString("school");
                String acting = ex.user == null ? null : state.tokenSchools.get(ex.token);
                try {
                    if (acting != null) {
                        ex.user.put("school", acting);
                    }
                    handler.handle(ex);
                } finally {
                    if (acting != null) {
                        ex.user.put("school", home);
                    }
                }
            }
        } catch (ApiError e) {
            ex.error(e.status, e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            ex.error(500, 0, String.valueOf(e));
        }
    }
}
