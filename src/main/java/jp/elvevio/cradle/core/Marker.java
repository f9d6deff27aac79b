/*
 * An empty class with no members or behavior.
 */
package jp.elvevio.cradle.core;

class Marker {
}
