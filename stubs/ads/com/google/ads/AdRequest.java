/*
 * Stand-in for the ad service's request: it carries nothing, since the AdView stand-in loads no ad.
 */
package com.google.ads;

public class AdRequest {
}
