// Stands in for the webhandle framework.
package com.emergentideas.webhandle.output;

public class NoResponse {
}
