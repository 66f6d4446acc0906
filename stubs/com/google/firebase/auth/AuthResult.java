/** Stand-in for Firebase Auth's AuthResult (not the real SDK): what a sign-in task completes with. */
package com.google.firebase.auth;

public class AuthResult {
}
