// Stand-in for net.sf.junidecode.Junidecode: the library is served only under the package
// net.gcardone.junidecode, so this plain stand-in hands the call on to it.
package net.sf.junidecode;

public class Junidecode {

    public static String unidecode(String s) {
        return net.gcardone.junidecode.Junidecode.unidecode(s);
    }
}
