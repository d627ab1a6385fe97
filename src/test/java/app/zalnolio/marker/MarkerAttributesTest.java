/*
 * Checks how MarkerAttributes parses an attribute string, with the second constructor argument as
 * the default attribute name.
 */
package app.zalnolio.marker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MarkerAttributesTest {

  @Test
  public void namedAttributesAreParsed() {
    // A quoted value may hold a comma, and a name may hold a hyphen.
    MarkerAttributes attrs = new MarkerAttributes("lemma=\"grace\" strong=\"H1234\" x-morph=\"He,Ncfsa\"", "lemma");

    assertEquals(3, attrs.size());
    assertEquals("grace", attrs.getAttributeValue("lemma"));
    assertEquals("H1234", attrs.getAttributeValue("strong"));
    assertEquals("He,Ncfsa", attrs.getAttributeValue("x-morph"));
    assertNull(attrs.getAttributeValue("gloss"));
  }

  @Test
  public void bareValueTakesTheDefaultName() {
    assertEquals("grace", new MarkerAttributes("grace", "lemma").getAttributeValue("lemma"));
    // A bare value with an empty default name yields no attributes at all.
    assertTrue(new MarkerAttributes("grace", "").isEmpty());
    // An empty string gives no attribute, even when a default name is given.
    assertFalse(new MarkerAttributes("", "lemma").hasAttribute("lemma"));
  }
}
