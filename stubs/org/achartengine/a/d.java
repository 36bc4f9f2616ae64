// Stand-in for achartengine's PointStyle (obfuscated as org.achartengine.a.d): achartengine is not
// served by any registry. Only the style the app uses.
package org.achartengine.a;

public enum d {
    CIRCLE
}
