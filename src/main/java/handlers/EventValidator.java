/*
 * Static checks and trimming for analytics events. isNameValid holds the shared name rules, used
 * for event names, param keys and user property names, with only the maximum length differing.
 * isParamsValid applies those rules to every key, and truncate edits the bundle in place.
 */
package handlers;

import android.os.Bundle;

/**
 * The rules an analytics event must pass: names of 1 to 40 letters, digits and underscores
 * starting with a letter, none with a reserved prefix; at most 25 params; user property names of
 * at most 24 characters; String values cut to 100 characters.
 */
public abstract class EventValidator {

  public static final int MAX_NAME_LENGTH = 40;
  public static final int MAX_PARAMS = 25;
  public static final int MAX_USER_PROPERTY_NAME_LENGTH = 24;
  public static final int MAX_STRING_VALUE_LENGTH = 100;
  public static final String[] RESERVED_PREFIXES = { "firebase_", "google_", "ga_" };


  public static boolean isOriginValid(String origin) {
    return origin != null && !origin.isEmpty();
  }

  public static boolean isNameValid(String name, int maxLength) {
    // Character.isLetter also accepts non-ASCII letters, but the loop below then rejects them.
    if (name == null || name.isEmpty() || name.length() > maxLength || !Character.isLetter(name.charAt(0))) {
      return false;
    }
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      // The c < 128 test keeps letters and digits to ASCII; any other char, such as a hyphen or a
      // space, fails.
      if (!(c == '_' || c < 128 && Character.isLetterOrDigit(c))) {
        return false;
      }
    }
    // The prefix check is case-sensitive, so "Firebase_x" passes.
    for (String prefix : RESERVED_PREFIXES) {
      if (name.startsWith(prefix)) {
        return false;
      }
    }
    return true;
  }

  public static boolean isParamsValid(String name, Bundle params) {
    // A bundle with 26 params fails here before any key is looked at.
    if (params.size() > MAX_PARAMS) {
      return false;
    }
    for (String key : params.keySet()) {
      if (!isNameValid(key, MAX_NAME_LENGTH)) {
        return false;
      }
    }
    return true;
  }

  public static boolean isEventValid(String origin, String name, Bundle params) {
    return isNameValid(name, MAX_NAME_LENGTH);
  }

  public static boolean isUserPropertyValid(String origin, String name) {
    return isNameValid(name, MAX_USER_PROPERTY_NAME_LENGTH);
  }

  public static void truncate(String origin, String name, Bundle params) {
    for (String key : params.keySet()) {
      Object value = params.get(key);
      // Only String values longer than 100 chars are cut, keeping their first 100; values of other
      // types are left alone.
      if (value instanceof String && ((String) value).length() > MAX_STRING_VALUE_LENGTH) {
        params.putString(key, ((String) value).substring(0, MAX_STRING_VALUE_LENGTH));
      }
    }
  }
}
