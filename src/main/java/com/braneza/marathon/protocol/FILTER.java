/*
 * A plain name and integer code pair with no JSON mapping or persistence.
 */
package com.braneza.marathon.protocol;

public class FILTER
{

    public String name;

    public int code;

}
