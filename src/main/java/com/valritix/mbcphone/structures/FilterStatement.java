/*
 * Named filter made of statements, each a field name, a list of values and an operator string.
 * Single-value constructors wrap the value in a one-element list. The operator is "=" unless one
 * is passed in. Statement can travel through a Parcel, but FilterStatement itself does not
 * implement Parcelable.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FilterStatement {
	public static class Statement implements Parcelable {

		public static final Parcelable.Creator<Statement> CREATOR = new Parcelable.Creator<Statement>() {

			@Override
			public Statement createFromParcel(Parcel source) {
				return new Statement( source );
			}

			@Override
			public Statement[] newArray(int size) {
				return new Statement[size];
			}
		};
		
		private String name;
		
		private final ArrayList<String> values;
		
		private String opperator;
		
		private Statement(Parcel in) {
			super();
			
			// Reads name, values and operator in the same order writeToParcel writes them.
			name = in.readString();
			values = new ArrayList<String>();
			in.readStringList( values );
			opperator = in.readString();

		}

		public Statement(final String name, final String values) {
			super();
			this.name = name;
			final ArrayList<String> tmp = new ArrayList<String>( 1 );
			tmp.add( values );
			this.values = tmp;
			// The operator defaults to "=" when none is given.
			opperator = "=";
		}

		public Statement(final String name, final String values, final String opperator) {
			super();
			this.name = name;
			final ArrayList<String> tmp = new ArrayList<String>( 1 );
			tmp.add( values );
			this.values = tmp;
			this.opperator = opperator;
		}

		public Statement(final String name, final ArrayList<String> values) {
			super();
			this.name = name;
			// The caller's list is kept, not copied, so later changes to it show up in this
			// statement.
			this.values = values;
			opperator = "=";
		}
		
		/**
		 * @return the opperator
		 */
		public String getOpperator() {
			return opperator;
		}
		
		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @return the values
		 */
		public ArrayList<String> getValues() {
			return values;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel( Parcel dest, int flags) {
			dest.writeString( name );
			dest.writeStringList( values );
			dest.writeString( opperator );
		}
	}

	private String name;
	private List<Statement> statements;
	
	public FilterStatement (final String name) {
		this.name = name;
		this.statements = new ArrayList<Statement>();
	}

	public void addStatement(Statement statement) {
		statements.add( statement );
	}

	public void addStatements(final List<Statement> statements) {
		// Appends the given statements in their order. A null list throws NullPointerException.
		this.statements.addAll( statements );
	}

	/**
	 * @return the statements
	 */
	public List<Statement> getStatements() {
		// Returns the live list, so callers can add or remove statements directly.
		return statements;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	
}
