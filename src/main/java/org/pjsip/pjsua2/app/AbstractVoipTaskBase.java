/*
 * Empty abstract base class with no members; subclasses inherit only its type.
 */
package org.pjsip.pjsua2.app;

public abstract class AbstractVoipTaskBase {
}
