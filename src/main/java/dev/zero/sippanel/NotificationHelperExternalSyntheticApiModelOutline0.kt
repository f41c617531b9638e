package dev.zero.sippanel
