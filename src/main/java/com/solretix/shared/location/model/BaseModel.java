/*
 * An empty abstract base type that declares no members.
 */
package com.solretix.shared.location.model;

public abstract class BaseModel {
}
