/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.welvozo.nas;

class EmptyStub {
}
