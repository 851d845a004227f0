/*
 * Declares no methods, so any class can implement it as a marker type.
 */
package com.kp.core;

public interface IPayment {
}
