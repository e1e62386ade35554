package ir.co.selvizo.spotcargodriver.Models;

/**
 * Only used as the element type of SplashActivity's unused reasonList field.
 */
public class LogReasonModel {
}
