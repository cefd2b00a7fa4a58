/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the ad loader that loads nothing.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

public class lq extends zn {
    public lq(mq source) {
    }

    @Override
    public void Y(zp request) {
    }
}
