// Stand-in for the awesome-validation library, which no registry here serves.
package com.basgeekball.awesomevalidation;

/**
 * Only BASIC here; the library also offers COLORATION, UNDERLABEL and TEXT_INPUT_LAYOUT.
 */
public enum ValidationStyle {
    // the field's own error shows the message
    BASIC
}
