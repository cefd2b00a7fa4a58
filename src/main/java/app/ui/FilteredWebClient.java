package app.ui;

import h.d0;
import h.f0;

public class FilteredWebClient extends e.e.h.o.b {

    /**
     * Create new FilteredWebClient instance
     */
    public FilteredWebClient(d0 client, f0.a requestBuild) {
        super(client, requestBuild);
    }

    /**
     * Creates FilteredWebClient instances
     */
    public static class Factory implements e.e.h.o.a.a_2 {
        public d0 client;

        public Factory(d0 client) {
            this.client = client;
        }

        /**
         * Each request builder gets its own client object, all sharing the factory's single
         * client.
         */
        @Override
        public e.e.h.o.a a(f0.a requestBuilder) {
            return new FilteredWebClient(client, requestBuilder);
        }
    }


}
