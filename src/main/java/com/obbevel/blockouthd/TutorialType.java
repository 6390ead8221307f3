/*
 * Lists the two tutorial kinds, Basic and Flash.
 */
package com.obbevel.blockouthd;

public enum TutorialType
{
    Basic,
    Flash;
}
