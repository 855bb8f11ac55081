/*
 * Declares an empty public class with no fields or methods.
 */
package com.torlator.voip;

public class ManageService
{
}
