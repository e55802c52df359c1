/*
 * Answers queries about a connection by calling into the engine passed to its constructor on each
 * call, so every result reflects the engine's state at that moment.
 */
package com.pelvaro.sdk.security.ssl;

import com.certicom.c.c.a;
import com.certicom.c.c.e;
import com.pelvaro.sdk.security.certificate.X509CRL;
import com.pelvaro.sdk.security.certificate.X509Certificate;

/**
 * This class exposes parameters of an existing SSL connection.
 */
public class SslParameters
{
	private e engine;

	protected SslParameters(e engine)
	{
		this.engine = engine;
	}

	public boolean isConnected()
	{
	    return engine.t();
	}
	
	public String getCommonname()
	{
		return engine.i().s().b();
	}
	
	public X509Certificate[] getCertificateChain()
	{
		// Copies into a new array, so a caller replacing elements does not alter the array the
		// engine returns.
		X509Certificate[] crts = new X509Certificate[engine.d().m().length];
		
		for (int i=0; i<crts.length; i++)
			crts[i] = engine.d().m()[i];

		return crts;
	}
	
	public X509CRL[] getCrlsChecked()
	{
		X509CRL[] crls = new X509CRL[engine.d().n().length];
		
		for (int i=0; i<crls.length; i++)
			crls[i] = engine.d().n()[i];
		
		return crls;
	}
	
	public SslProtocolVersion getProtocolVersion()
	{
		// Any value matching neither constant, including null, yields null rather than an
		// exception.
		if(a.i.equals(engine.m()))
		{
			return SslProtocolVersion.SSLV30;
		}
		else if(a.g.equals(engine.m()))
		{
			return SslProtocolVersion.TLSV10;
		}
		return null;
	}

	public String getCiphersuite()
	{
		return engine.d().c();
	}
}
