/*
 * Holds four int arrays, each indexed by an Alignment constant's ordinal, that turn an alignment
 * into a small case number. The static block fills them once, when the class is first used.
 */
package com.paytm.printgenerator;

/**
 * Ordinal-to-case lookup tables used by switches over {@link Alignment}.
 */
public final class AlignmentSwitchMap {
    /**
     * Sized from Alignment.values(), so every ordinal is a valid index; any constant given no
     * number keeps the default 0.
     */
    public static final int[] $SwitchMap$com$paytm$printgenerator$Alignment = new int[Alignment.values().length];
    public static final int[] $SwitchMap$com$paytm$printgenerator$Alignment$;
    public static final int[] $SwitchMap$com$paytm$printgenerator$Alignment$$;
    public static final int[] $SwitchMap$com$paytm$printgenerator$Alignment$$$;

    static {
        $SwitchMap$com$paytm$printgenerator$Alignment[Alignment.CENTER.ordinal()] = 1;
        $SwitchMap$com$paytm$printgenerator$Alignment[Alignment.LEFT.ordinal()] = 2;
        $SwitchMap$com$paytm$printgenerator$Alignment[Alignment.RIGHT.ordinal()] = 3;
        $SwitchMap$com$paytm$printgenerator$Alignment$ = new int[Alignment.values().length];
        $SwitchMap$com$paytm$printgenerator$Alignment$[Alignment.CENTER.ordinal()] = 1;
        $SwitchMap$com$paytm$printgenerator$Alignment$[Alignment.LEFT.ordinal()] = 2;
        $SwitchMap$com$paytm$printgenerator$Alignment$[Alignment.RIGHT.ordinal()] = 3;
        $SwitchMap$com$paytm$printgenerator$Alignment$$ = new int[Alignment.values().length];
        $SwitchMap$com$paytm$printgenerator$Alignment$$[Alignment.CENTER.ordinal()] = 1;
        $SwitchMap$com$paytm$printgenerator$Alignment$$[Alignment.LEFT.ordinal()] = 2;
        $SwitchMap$com$paytm$printgenerator$Alignment$$[Alignment.RIGHT.ordinal()] = 3;
        // Unlike the first three tables, this one numbers LEFT as 1 and RIGHT as 2 and leaves
        // CENTER at 0, so a lookup for CENTER here matches no numbered case.
        $SwitchMap$com$paytm$printgenerator$Alignment$$$ = new int[Alignment.values().length];
        $SwitchMap$com$paytm$printgenerator$Alignment$$$[Alignment.LEFT.ordinal()] = 1;
        $SwitchMap$com$paytm$printgenerator$Alignment$$$[Alignment.RIGHT.ordinal()] = 2;
    }
}
