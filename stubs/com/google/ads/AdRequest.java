/*
 * Stand-in for the ad service's request (the old AdMob SDK, which no registry here serves): an empty request.
 */
package com.google.ads;

public class AdRequest {
}
