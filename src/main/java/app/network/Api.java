package app.network;

import h.k0;

import k.l0.t;

/**
 * Single fetch operation taking the URL as a plain string.
 */
public interface Api {

    @k.l0.d_2
    k.d_2<k0> fetch(@t String url);

}
