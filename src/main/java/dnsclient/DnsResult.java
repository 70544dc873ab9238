package dnsclient;

import de.measite.minidns.DNSMessage;
import de.measite.minidns.Question;

import java.util.Set;

/**
 * One question asked through DnsResolver with the answer it got and, where the answer could not
 * be verified, the reasons why (null when none were checked).
 */
public class DnsResult {

    private final Question question;
    private final DNSMessage answer;
    private final Set<?> unverifiedReasons;

    public DnsResult(Question question, DNSMessage answer, Set<?> unverifiedReasons) {
        this.question = question;
        this.answer = answer;
        this.unverifiedReasons = unverifiedReasons;
    }
}
