/*
 * Sends mail through EmailClient to an in-process GreenMail SMTP server and reads back what
 * arrived. The cases are an HTML body with a copy recipient and an attachment, and a login with a
 * wrong and then a right password with an archive address as blind copy. They also cover rejection
 * of a blank title, an empty body or no recipients, and failure through a SOCKS proxy that is not
 * listening. The rules give each test a fresh server and temporary folder.
 */
package com.melrolix.hd.tools.net.mail.javax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.mail.BodyPart;
import javax.mail.Message.RecipientType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetup;
import com.melrolix.hd.tools.net.mail.EmailException;

public class EmailClientTest {

  private static final int PORT = 3125;

  @Rule
  public final GreenMailRule mail = new GreenMailRule(new ServerSetup(PORT, "127.0.0.1", "smtp"));

  @Rule
  public final TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void htmlMailWithCcAndAttachment() throws Exception {
    File file = tmp.newFile("report.txt");
    Files.write(file.toPath(), "data".getBytes("UTF-8"));
    new EmailClient("127.0.0.1", PORT).send("to@mail.test", "cc@mail.test", "<b>hello</b>", "Report", file);

    MimeMessage[] received = mail.getReceivedMessages();
    // GreenMail keeps one received message per recipient, so the to and cc addresses give 2.
    assertEquals(2, received.length);
    MimeMessage message = received[0];
    assertEquals("to@mail.test", ((InternetAddress) message.getRecipients(RecipientType.TO)[0]).getAddress());
    assertEquals("cc@mail.test", ((InternetAddress) message.getRecipients(RecipientType.CC)[0]).getAddress());
    assertEquals("Report", message.getSubject());
    MimeMultipart parts = (MimeMultipart) message.getContent();
    BodyPart body = parts.getBodyPart(0);
    // Spaces are removed because the header may be written with a space after the semicolon.
    assertEquals("text/html;charset=GBK", body.getContentType().replace(" ", ""));
    assertEquals("<b>hello</b>", body.getContent());
    assertEquals("report.txt", parts.getBodyPart(1).getFileName());
  }

  @Test
  public void authenticatesAndArchivesAsBcc() throws Exception {
    mail.setUser("sender@mail.test", "sender", "secret");
    String[] to = { "to@mail.test" };
    String[] archive = { "archive@mail.test" };
    EmailClient wrong = new EmailClient("sender@mail.test", "127.0.0.1", PORT, "sender", "bad");
    // The failed login must raise EmailException and deliver nothing, which the count of 2 below
    // also depends on.
    assertThrows(EmailException.class, () -> wrong.send(to, null, archive, "<p>x</p>", "Archived", null));

    new EmailClient("sender@mail.test", "127.0.0.1", PORT, "sender", "secret")
        .send(to, null, archive, "<p>x</p>", "Archived", null);
    assertEquals(2, mail.getReceivedMessages().length);
    GreenMailUser archiver = mail.getUserManager().getUserByEmail("archive@mail.test");
    assertEquals(1, mail.getManagers().getImapHostManager().getInbox(archiver).getMessageCount());
    // The archive address gets its own copy in its inbox, yet the delivered message carries no Bcc
    // header.
    assertEquals(null, mail.getReceivedMessages()[0].getRecipients(RecipientType.BCC));
  }

  @Test
  public void blankTitleMessageOrNoRecipientsIsRejected() {
    EmailClient client = new EmailClient("127.0.0.1", PORT);
    assertThrows(EmailException.class, () -> client.send("to@mail.test", "<p>x</p>", " "));
    assertThrows(EmailException.class, () -> client.send("to@mail.test", "", "Title"));
    assertThrows(EmailException.class, () -> client.send((String[]) null, "<p>x</p>", "Title"));
    assertEquals(0, mail.getReceivedMessages().length);
  }

  @Test
  public void mailGoesThroughTheSocksProxy() throws Exception {
    // Binding to port 0 and closing at once gives a local port that very likely has no listener.
    ServerSocket closed = new ServerSocket(0);
    closed.close();
    EmailClient client = new EmailClient("127.0.0.1", PORT);
    client.setProxy(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", closed.getLocalPort())));
    // no proxy listens there, so the mail cannot go out
    assertThrows(EmailException.class, () -> client.send("to@mail.test", "<p>x</p>", "Proxied"));
    assertEquals(0, mail.getReceivedMessages().length);
  }
}
