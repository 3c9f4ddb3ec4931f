/*
 * Unit tests of the model classes, run in-process. They cover the PortMaster data spec from
 * LEDataSpecFactory, commands generated by LELocations and LEConfig, trimming of command lists by
 * LEComOpt, parsing of location commands by LELocationFileParser, and termination-code text from
 * LEPortIODecoder. Specs are looked up by ID strings or keywords. Attributes of an entry answer to
 * both their keyword and their ID.
 */
package com.pelsalio.ra.nms.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelsalio.ra.nms.util.LEVector;

import java.util.Arrays;

import org.junit.Test;

/**
 * The spec, the commands a configuration gives, command tidying, location files and termination
 * codes.
 */
public class ModelRulesTest
{
    /**
     * Builds an LEVector of the given strings in order, so expected command lists can be compared
     * with assertEquals.
     */
    static LEVector Vector(String[] items)
    {
        LEVector v = new LEVector();
        v.addAll(Arrays.asList(items));
        return v;
    }

    @Test
    public void specHoldsTheSectionsAndTheBoardSections() throws Exception
    {
        LEDataSpec spec = LEDataSpecFactory.GetPortMasterSpec();
        assertEquals("Global", spec.getSpecFor("2162688").getDescription());
        assertEquals("Table", spec.getSpecFor("filter").getType());
        assertEquals("OSPF Areas", spec.getSpecFor("524288").getDescription());
        // A table is descended through its "entry" spec, then to one attribute by ID. The keyword
        // returned is the word used in commands.
        assertEquals("idle", spec.getSpecFor("1703936").getSpecFor("entry").getSpecFor("297").getKeyword());
        LEVector boardSpecs = spec.getSpecFor("2555904").getSpecFor("entry").getAllSpecs();
        // The board table's entry holds three specs: the first has no entry spec of its own, and
        // the third is Ports.
        assertEquals(3, boardSpecs.size());
        assertEquals("Ports", ((LEDataSpec)boardSpecs.elementAt(2)).getDescription());
        assertNull(((LEDataSpec)boardSpecs.elementAt(0)).getSpecFor("entry"));
    }

    @Test
    public void tableConfigAndBoardCommands() throws Exception
    {
        LEDataSpec spec = LEDataSpecFactory.GetPortMasterSpec();
        LELocations locations = new LELocations(null, spec.getSpecFor("1703936"));
        LEConfig home = locations.newEntry("home");
        home.put("telephone", "5551234");
        home.put("idle", "10 minutes");
        locations.put("home", home);
        locations.put("office", locations.newEntry("office"));
        // The value was put under the keyword idle and is read here by the ID 297, the same
        // attribute the spec check above resolves.
        assertEquals("10 minutes", ((LEConfig)locations.get("home")).get("297"));

        LEVector cmds = new LEVector();
        locations.getCommands(cmds);
        // Each entry gives an add command, then one set per attribute in insertion order. office
        // has no attributes, so it gives only its add.
        assertEquals(Arrays.asList(new String[] { "add location home", "set location home telephone 5551234",
            "set location home idle 10 minutes", "add location office" }), cmds);

        LEConfig global = new LEConfig(null, spec.getSpecFor("2162688"), null);
        global.m_view = "1";
        // A Config section with no attributes adds nothing, not even the view switch, so the list
        // keeps its 4 commands.
        global.getCommands(cmds);
        assertEquals(4, cmds.size());
        global.put("sysname", "board1");
        cmds.clear();
        global.getCommands(cmds);
        // Once it has an attribute, the section's command is wrapped in "set view 1" and "set view
        // global", because m_view is 1.
        assertEquals(Arrays.asList(new String[] { "set view 1", "set global sysname board1", "set view global" }), cmds);
    }

    @Test
    public void rebootsAndRedundanciesAreRemoved()
    {
        LEVector cmds = Vector(new String[] { "set l2tp mode on", "reboot", "set view 1", "add port S0", "add port S0",
            "set view global", "set view 2", "set view global", "reboot" });
        LEComOpt.RemoveReboots(cmds, 0);
        assertEquals(Vector(new String[] { "set l2tp mode on", "set view 1", "add port S0", "add port S0",
            "set view global", "set view 2", "set view global" }), cmds);
        LEComOpt.RemoveRedundancies(cmds, 0);
        // Trace: the duplicate "add port S0" is dropped. "set view 2" followed at once by "set
        // view global" does nothing, so both go. One "set view global" remains after set view 1's
        // block.
        assertEquals(Vector(new String[] { "set l2tp mode on", "set view 1", "add port S0", "set view global" }), cmds);
    }

    @Test
    public void locationFileLines() throws Exception
    {
        LELocationFileParser parser = new LELocationFileParser();
        parser.createPatterns();
        // Only location lines are read: the user line is skipped, and a value keeps its spaces, as
        // "555 9876" shows.
        parser.readLocations(Vector(new String[] { "add location remote", "set location remote telephone 555 9876",
            "set user alice password x", "set location remote idle 3 minutes" }));
        LELocation remote = (LELocation)parser.getLocations().get("remote");
        assertEquals("remote", remote.getName());
        assertEquals("555 9876", remote.get("telephone"));
        assertEquals("3 minutes", remote.get("297"));
        // Four lines give exactly one location.
        assertEquals(1, parser.getLocations().getKeys().size());

        // A list with no location commands leaves getLocations null rather than an empty table.
        // The earlier result is not kept.
        parser.readLocations(Vector(new String[] { "add user alice", "show location" }));
        assertNull(parser.getLocations());
    }

    @Test
    public void terminationCodes()
    {
        assertEquals("No answer", LEPortIODecoder.TranslateTerminationCode(3));
        assertEquals("Port reset", LEPortIODecoder.TranslateTerminationCode(6));
        // Unknown codes, here 0 and 7, give a generic text that includes the number.
        assertEquals("Unknown termination code 0", LEPortIODecoder.TranslateTerminationCode(0));
        assertEquals("Unknown termination code 7", LEPortIODecoder.TranslateTerminationCode(7));
    }
}
