/*
 * Declares an empty abstract class with no fields or methods.
 */
package app.presenter.impl;

public abstract class AbstractPresenterImpl {
}
