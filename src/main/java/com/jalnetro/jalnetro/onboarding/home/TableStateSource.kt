/*
 * Declares an interface with no members, so implementing it requires nothing.
 */
package com.jalnetro.jalnetro.onboarding.home

interface TableStateSource
{
//--------------------------------------------------------------------------
//
}
