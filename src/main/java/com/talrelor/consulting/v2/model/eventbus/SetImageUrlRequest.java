/*
 * Declares a class with no fields or methods; instances carry nothing beyond their type.
 */
package com.talrelor.consulting.v2.model.eventbus;

public class SetImageUrlRequest {

}
