// Stand-in for Ad@m's error type (net.daum.adam.publisher.impl.AdError); the stand-in never fails, so none is made.
package net.daum.adam.publisher.impl;

public class AdError {
}
