/*
 * Builds the OWL vocabulary terms used by this package by appending a fragment to one namespace
 * string. Each term appears as its fragment, its full string, and a URI made from that string. Ten
 * of the terms also have a TypedLexicalValue made from the URI. The String fields are constant
 * expressions that the compiler folds together, while the URI and TypedLexicalValue fields are
 * created when the interface is initialized, in the order written. Implementing the interface
 * brings every name into scope unqualified.
 */
package com.ibm.athene.owl;

import com.ibm.athene.types.TypedLexicalValue;

import java.net.URI;

public interface OwlConstants {

    public static final String copyrightStatement = "Licensed Materials - Property of Acme Software\n\n5724-N72 5655-WBS\n\nCopyright Acme Software 2009, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Software.";
    /**
     * The namespace is kept as scheme and scheme-specific part, joined with ':' in OWL_NS, so
     * either piece can also be used on its own, for instance with the URI constructor that takes
     * scheme, scheme-specific part and fragment separately.
     */
    public static final String OWL_SCHEME = "http";
    public static final String OWL_SCHEME_SPECIFIC_PART =
            "//www.w3.org/2002/07/owl";
    public static final String OWL_NS =
            OWL_SCHEME + ":" + OWL_SCHEME_SPECIFIC_PART + "#";
    /**
     * URI.create throws IllegalArgumentException on a malformed string, and inside this static
     * initialization that surfaces as ExceptionInInitializerError the first time a URI or
     * TypedLexicalValue field is read. Any edited fragment must therefore stay valid in a URI
     * fragment.
     */
    public static final URI OWL_NS_URI = URI.create(OWL_NS);
    public static final String OWL_CLASS_FRAG = "Class";
    public static final String OWL_CLASS = OWL_NS + OWL_CLASS_FRAG;
    public static final URI OWL_CLASS_URI = URI.create(OWL_CLASS);
    /**
     * Each TypedLexicalValue refers to the URI field declared just before it, which textual
     * initialization order has already set when this line runs.
     */
    public static final TypedLexicalValue OWL_CLASS_TLV =
            new TypedLexicalValue(OWL_CLASS_URI);
    public static final String OWL_RESTRICTION_FRAG = "Restriction";
    public static final String OWL_RESTRICTION = OWL_NS
            + OWL_RESTRICTION_FRAG;
    public static final URI OWL_RESTRICTION_URI = URI
            .create(OWL_RESTRICTION);
    public static final TypedLexicalValue OWL_RESTRICTION_TLV =
            new TypedLexicalValue(OWL_RESTRICTION_URI);
    public static final String OWL_ANNOTATION_PROP_FRAG =
            "AnnotationProperty";
    public static final String OWL_ANNOTATION_PROPERTY =
            OWL_NS + OWL_ANNOTATION_PROP_FRAG;
    public static final URI OWL_ANNOTATION_PROPERTY_URI =
            URI.create(OWL_ANNOTATION_PROPERTY);
    public static final TypedLexicalValue OWL_ANNOTATION_PROPERTY_TLV =
            new TypedLexicalValue(OWL_ANNOTATION_PROPERTY_URI);
    public static final String OWL_VERSION_INFO_FRAG =
            "versionInfo";
    public static final String OWL_VERSION_INFO = OWL_NS
            + OWL_VERSION_INFO_FRAG;
    public static final URI OWL_VERSION_INFO_URI =
            URI.create(OWL_VERSION_INFO);
    public static final TypedLexicalValue OWL_VERSION_INFO_TLV =
            new TypedLexicalValue(OWL_VERSION_INFO_URI);
    public static final String OWL_DATATYPE_PROP_FRAG =
            "DatatypeProperty";
    public static final String OWL_DATATYPE_PROPERTY =
            OWL_NS + OWL_DATATYPE_PROP_FRAG;
    public static final URI OWL_DATATYPE_PROPERTY_URI =
            URI.create(OWL_DATATYPE_PROPERTY);
    public static final TypedLexicalValue OWL_DATATYPE_PROPERTY_TLV =
            new TypedLexicalValue(OWL_DATATYPE_PROPERTY_URI);
    public static final String OWL_OBJECT_PROP_FRAG = "ObjectProperty";
    public static final String OWL_OBJECT_PROPERTY =
            OWL_NS + OWL_OBJECT_PROP_FRAG;
    public static final URI OWL_OBJECT_PROPERTY_URI =
            URI.create(OWL_OBJECT_PROPERTY);
    public static final TypedLexicalValue OWL_OBJECT_PROPERTY_TLV =
            new TypedLexicalValue(OWL_OBJECT_PROPERTY_URI);
    public static final String OWL_TRANSITIVE_PROP_FRAG =
            "TransitiveProperty";
    public static final String OWL_TRANSITIVE_PROPERTY =
            OWL_NS + OWL_TRANSITIVE_PROP_FRAG;
    public static final URI OWL_TRANSITIVE_PROPERTY_URI =
            URI.create(OWL_TRANSITIVE_PROPERTY);
    public static final TypedLexicalValue OWL_TRANSITIVE_PROPERTY_TLV =
            new TypedLexicalValue(OWL_TRANSITIVE_PROPERTY_URI);
    public static final String OWL_FUNCTIONAL_PROP_FRAG =
            "FunctionalProperty";
    public static final String OWL_FUNCTIONAL_PROPERTY =
            OWL_NS + OWL_FUNCTIONAL_PROP_FRAG;
    public static final URI OWL_FUNCTIONAL_PROPERTY_URI =
            URI.create(OWL_FUNCTIONAL_PROPERTY);
    public static final TypedLexicalValue OWL_FUNCTIONAL_PROPERTY_TLV =
            new TypedLexicalValue(OWL_FUNCTIONAL_PROPERTY_URI);
    public static final String OWL_ONTOLOGY_FRAG = "Ontology";
    public static final String OWL_ONTOLOGY =
            OWL_NS + OWL_ONTOLOGY_FRAG;
    public static final URI OWL_ONTOLOGY_URI =
            URI.create(OWL_ONTOLOGY);
    public static final TypedLexicalValue OWL_ONTOLOGY_TLV =
            new TypedLexicalValue(OWL_ONTOLOGY_URI);
    public static final String OWL_DATARANGE_FRAG = "DataRange";
    public static final String OWL_DATARANGE =
            OWL_NS + OWL_DATARANGE_FRAG;
    public static final URI OWL_DATARANGE_URI =
            URI.create(OWL_DATARANGE);
    public static final TypedLexicalValue OWL_DATARANGE_TLV =
            new TypedLexicalValue(OWL_DATARANGE_URI);
    /**
     * From imports onward the terms have only fragment, string and URI forms, with no
     * TypedLexicalValue; code needing one builds it from the URI the way the fields above do.
     */
    public static final String OWL_IMPORTS_FRAG = "imports";
    public static final String OWL_IMPORTS =
            OWL_NS + OWL_IMPORTS_FRAG;
    public static final URI OWL_IMPORTS_URI =
            URI.create(OWL_IMPORTS);
    public static final String OWL_INTERSECTION_OF_FRAG = "intersectionOf";
    public static final String OWL_INTERSECTION_OF =
            OWL_NS + OWL_INTERSECTION_OF_FRAG;
    public static final URI OWL_INTERSECTION_OF_URI =
            URI.create(OWL_INTERSECTION_OF);
    public static final String OWL_COMPLEMENT_OF_FRAG = "complementOf";
    public static final String OWL_COMPLEMENT_OF =
            OWL_NS + OWL_COMPLEMENT_OF_FRAG;
    public static final URI OWL_COMPLEMENT_OF_URI =
            URI.create(OWL_COMPLEMENT_OF);
    /**
     * In the OWL vocabulary, onProperty, allValuesFrom, someValuesFrom, hasValue and the three
     * cardinality terms are the predicates that describe an owl:Restriction, the type named by
     * OWL_RESTRICTION above; inverseOf, declared among them, relates two properties instead.
     */
    public static final String OWL_ON_PROPERTY_FRAG = "onProperty";
    public static final String OWL_ON_PROPERTY =
            OWL_NS + OWL_ON_PROPERTY_FRAG;
    public static final URI OWL_ON_PROPERTY_URI =
            URI.create(OWL_ON_PROPERTY);
    public static final String OWL_INVERSE_OF_FRAG = "inverseOf";
    public static final String OWL_INVERSE_OF =
            OWL_NS + OWL_INVERSE_OF_FRAG;
    public static final URI OWL_INVERSE_OF_URI =
            URI.create(OWL_INVERSE_OF);
    public static final String OWL_ALL_VALUES_FRAG = "allValuesFrom";
    public static final String OWL_ALL_VALUES =
            OWL_NS + OWL_ALL_VALUES_FRAG;
    public static final URI OWL_ALL_VALUES_URI =
            URI.create(OWL_ALL_VALUES);
    public static final String OWL_SOME_VALUES_FRAG =
            "someValuesFrom";
    public static final String OWL_SOME_VALUES =
            OWL_NS + OWL_SOME_VALUES_FRAG;
    public static final URI OWL_SOME_VALUES_URI =
            URI.create(OWL_SOME_VALUES);
    public static final String OWL_HAS_VALUE_FRAG = "hasValue";
    public static final String OWL_HAS_VALUE =
            OWL_NS + OWL_HAS_VALUE_FRAG;
    public static final URI OWL_HAS_VALUE_URI =
            URI.create(OWL_HAS_VALUE);
    /**
     * URI equality compares the whole string and treats the fragment case-sensitively, so
     * OWL_CARD_URI never equals OWL_MIN_CARD_URI or OWL_MAX_CARD_URI, even though "cardinality"
     * occurs inside both of those fragments.
     */
    public static final String OWL_MIN_CARD_FRAG = "minCardinality";
    public static final String OWL_MIN_CARD =
            OWL_NS + OWL_MIN_CARD_FRAG;
    public static final URI OWL_MIN_CARD_URI =
            URI.create(OWL_MIN_CARD);
    public static final String OWL_MAX_CARD_FRAG = "maxCardinality";
    public static final String OWL_MAX_CARD =
            OWL_NS + OWL_MAX_CARD_FRAG;
    public static final URI OWL_MAX_CARD_URI =
            URI.create(OWL_MAX_CARD);
    public static final String OWL_CARD_FRAG = "cardinality";
    public static final String OWL_CARD =
            OWL_NS + OWL_CARD_FRAG;
    public static final URI OWL_CARD_URI =
            URI.create(OWL_CARD);
    public static final String OWL_UNION_OF_FRAG = "unionOf";
    public static final String OWL_UNION_OF =
            OWL_NS + OWL_UNION_OF_FRAG;
    public static final URI OWL_UNION_OF_URI =
            URI.create(OWL_UNION_OF);
    public static final String OWL_ONE_OF_FRAG = "oneOf";
    public static final String OWL_ONE_OF =
            OWL_NS + OWL_ONE_OF_FRAG;
    public static final URI OWL_ONE_OF_URI =
            URI.create(OWL_ONE_OF);
    /**
     * Thing and Nothing are class names in the OWL vocabulary, yet here they get only a URI form,
     * unlike Class, which also has OWL_CLASS_TLV.
     */
    public static final String OWL_THING_FRAG = "Thing";
    public static final String OWL_THING =
            OWL_NS + OWL_THING_FRAG;
    public static final URI OWL_THING_URI =
            URI.create(OWL_THING);
    public static final String OWL_NOTHING_FRAG = "Nothing";
    public static final String OWL_NOTHING =
            OWL_NS + OWL_NOTHING_FRAG;
    public static final URI OWL_NOTHING_URI =
            URI.create(OWL_NOTHING);
    /**
     * Because the String fields are compile-time constants, other classes hold copies of their
     * values, so a changed fragment reaches them only once they are recompiled, while the URI
     * fields are read at run time.
     */
    public static final String OWL_PRIOR_VERSION_FRAG =
            "priorVersion";
    public static final String OWL_PRIOR_VERSION =
            OWL_NS + OWL_PRIOR_VERSION_FRAG;
    public static final URI OWL_PRIOR_VERSION_URI =
            URI.create(OWL_PRIOR_VERSION);

}
// End of OwlConstants
