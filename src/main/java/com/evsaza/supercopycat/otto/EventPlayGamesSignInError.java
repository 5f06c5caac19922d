/*
 * Declares an empty class whose instances carry no data or behaviour.
 */
package com.evsaza.supercopycat.otto;

public class EventPlayGamesSignInError {
}
