/*
 * Declares one callback method that takes no arguments and returns nothing.
 */
package az.myapps.monde.utils;

public interface AllImagiesLoaded {
	public void allImagiesLoaded();
}
