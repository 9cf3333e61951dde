/*
 * Wraps all elements of one vector into a single DER sequence, appends that sequence to another
 * vector, and returns a new empty vector for collecting the next batch.
 */
package app.asn1.util;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.DERSequence;

/**
 * util class for the ASN1EncodableVector class
 */
public final class Asn1VectorUtils
{
    public static ASN1EncodableVector appendSequence(final ASN1EncodableVector elements,
                                                     final ASN1EncodableVector to)
    {
        final DERSequence seq = new DERSequence(elements);
        to.add(seq);
        return new ASN1EncodableVector();
    }
}
