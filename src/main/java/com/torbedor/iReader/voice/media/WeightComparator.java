/*
 * Orders VoicePlayListener objects by getWeight, lower weights first, and keeps a static sequence
 * counter.
 */
package com.torbedor.iReader.voice.media;

import java.util.Comparator;

public class WeightComparator<I> implements Comparator
{
    private static int sequence;

    static
    {
        WeightComparator.sequence = 1;
    }

    @Override
    public int compare( Object o1,
                        Object o2 )
    {
        // Objects that are not VoicePlayListener make these casts throw ClassCastException.
        VoicePlayListener listener1 = ( VoicePlayListener )o1;
        VoicePlayListener listener2 = ( VoicePlayListener )o2;
        return this.compareByWeight( listener1, listener2 );
    }

    public static int nextSequence( )
    {
        // The counter starts at 1 and is incremented before it is returned, so the first call
        // gives 2 and the next gives 3.
        int sequence = WeightComparator.sequence + 1;
        WeightComparator.sequence = sequence;
        return sequence;
    }

    public int compareByWeight( VoicePlayListener o1,
                                VoicePlayListener o2 )
    {
        return o1.getWeight( ) - o2.getWeight( );
    }
}
