/*
 * Checks the application's start-up and its persistence layer. The app must be AlriLorApplication
 * with an alrilor.db file and seeded cities and countries. CloudServerDataSource must save, list,
 * read back and delete a server. RuleDataSource must insert rules, then update matching ones
 * without adding duplicates while keeping users apart. DomainNameDataSource must keep one row when
 * the same name is written twice.
 */
package com.alrilor.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrilor.android.dto.RuleDisplayDto;
import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.DnsResolvType;
import com.alrilor.android.model.DomainNameDto;
import com.alrilor.android.model.MkProtoServerDto;
import com.alrilor.android.model.RuleDto;
import com.alrilor.android.model.RuleType;
import com.alrilor.android.model.TargetType;
import com.alrilor.android.persistence.CityDataSource;
import com.alrilor.android.persistence.CloudServerDataSource;
import com.alrilor.android.persistence.CountryDataSource;
import com.alrilor.android.persistence.DomainNameDataSource;
import com.alrilor.android.persistence.RuleDataSource;
import com.zenreren.android.AlriLorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app starts from its manifest and its data sources store and read back through Sugar. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void appStartsAndSeedsCitiesAndCountries() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AlriLorApplication);
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("alrilor.db").exists());
        assertEquals("Tokyo", CityDataSource.getInstance().getCity("Tokyo").getTitle_en());
        assertEquals("Japan", CountryDataSource.getInstance().getCountry("JP").getTitle_en());
        // An unknown city name yields null rather than an exception.
        assertNull(CityDataSource.getInstance().getCity("Atlantis"));
    }

    @Test
    public void cloudServerIsSavedListedReadBackAndDeleted() {
        MkProtoServerDto server = new MkProtoServerDto();
        server.setServer_type("mkproto");
        server.setName("home box");
        server.setHost("127.0.0.1");
        server.setPort(8443);
        server.setEncrypt_method("aes-256-cfb");
        server.setEncrypt_pass("secret");
        CloudServerDataSource source = CloudServerDataSource.getInstance();
        // save returns the row id, which get then uses to read the same server back as an
        // MkProtoServerDto with name, port and password as set.
        long id = source.save(server);

        List<CloudServerDto> all = source.getAll();
        assertEquals(1, all.size());
        MkProtoServerDto back = (MkProtoServerDto) source.get(id);
        assertEquals("home box", back.getName());
        assertEquals(8443, back.getPort());
        assertEquals("secret", back.getEncrypt_pass());

        // delete reports success with true, after which the list is empty again.
        assertTrue(source.delete(back));
        assertEquals(0, source.getAll().size());
    }

    @Test
    public void rulesAreInsertedThenUpdatedNotDuplicated() {
        RuleDataSource rules = RuleDataSource.getInstance();
        // An empty existing list makes both names new DOMAIN_SUFFIX rules targeting PROXY for user
        // u1; one display item comes back per inserted rule, here 2.
        List<RuleDisplayDto> added = rules.updateOrInsertRules(new ArrayList<RuleDto>(), RuleType.DOMAIN_SUFFIX,
                TargetType.PROXY, DnsResolvType.DUMMY, Arrays.asList("a.com", "b.com"), "u1", 1L);
        assertEquals(2, added.size());
        // An IP_CIDR rule for the same user is counted by getAllUserIpRules and not among the
        // domain rules, which stay at 2.
        rules.updateOrInsertRules(new ArrayList<RuleDto>(), RuleType.IP_CIDR, TargetType.DIRECT,
                DnsResolvType.DUMMY, Arrays.asList("10.0.0.0/8"), "u1", 1L);

        List<RuleDto> domains = rules.getAllUserDomainRules("u1");
        assertEquals(2, domains.size());
        assertEquals(1, rules.getAllUserIpRules("u1").size());

        // Passing the stored domain rules as the existing list turns a.com into an update rather
        // than an insert: the count stays 2 and exactly one rule now targets REJECT.
        rules.updateOrInsertRules(domains, RuleType.DOMAIN_SUFFIX, TargetType.REJECT, DnsResolvType.DUMMY,
                Arrays.asList("a.com"), "u1", 2L);
        domains = rules.getAllUserDomainRules("u1");
        assertEquals(2, domains.size());
        int rejected = 0;
        for (RuleDto rule : domains) {
            if (rule.getTarget() == TargetType.REJECT) rejected++;
        }
        assertEquals(1, rejected);
        // Rules are kept per user id, so u2 has none.
        assertEquals(0, rules.getAllUserDomainRules("u2").size());
    }

    @Test
    public void domainNameUpdateKeepsOneRow() {
        DomainNameDataSource names = DomainNameDataSource.getInstance();
        DomainNameDto first = new DomainNameDto();
        first.setName("example.org");
        first.set_mtime(1L);
        // A second write for the same user and name, with the later mtime 2, replaces the first
        // instead of adding a row, so getAll stays at 1.
        names.updateOrInsertDomainName("u1", "example.org", first);
        DomainNameDto second = new DomainNameDto();
        second.setName("example.org");
        second.set_mtime(2L);
        names.updateOrInsertDomainName("u1", "example.org", second);

        assertEquals(1, names.getAll().size());
    }
}
