/*
 * A FirebaseMessagingService subclass that overrides nothing.
 */
package com.ixlaria;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FBInstanceIDService extends FirebaseMessagingService {

}
