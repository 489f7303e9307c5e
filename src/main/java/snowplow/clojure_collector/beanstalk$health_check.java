package snowplow.clojure_collector;

import clojure.lang.AFn;

/**
 * Handler of the HEAD "/" health-check route: an empty body, which make-route renders as a 200
 * response.
 */
public final class beanstalk$health_check extends AFn {
    public static final String emptyBody = "";

    /**
     * The request is ignored, so every HEAD / gets the same answer.
     */
    public Object invoke(Object request) {
        return emptyBody;
    }
}
